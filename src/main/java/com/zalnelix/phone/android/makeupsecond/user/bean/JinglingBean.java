/*
 * Serializable score summary: grade, score and maximum, like level, coin balance, points for each
 * action, and a breakdown array.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class JinglingBean implements Serializable {
    public String elf_grade;
    public String elf_grade_name;
    public String elf_score;
    public String elf_score_max;
    public String elf_like;
    public String elf_coin;
    public String elf_score_article;// 知识宝典中分享文章
    public String elf_score_answer;// 每单答案采纳
	public String elf_score_share;// 分享每单答案
	public String elf_score_comment;// 点赞评论
	/**
	 * Holds ElfScoreConsist entries, which are Serializable; it is null when no breakdown was set,
	 * so check before iterating.
	 */
	public ElfScoreConsist[] elf_score_consist;// 分数构成
	
}
