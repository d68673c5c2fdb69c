/*
 * Serializable entry for one part of a score breakdown: a code, its display text, the score value
 * and a color.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class ElfScoreConsist implements Serializable {
    public String elf_score_code; //分数type编码
    public String elf_score_text; //分数type具体描述
    public String elf_score_value; //分数
    /**
     * The color is kept as hex text and must be parsed before it can be used as a color value.
     */
    public String elf_score_color_hex; //分数颜色
}
