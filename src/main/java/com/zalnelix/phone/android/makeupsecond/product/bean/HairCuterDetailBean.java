/*
 * Holds one profile record with an id, elf_like, nickname, avatar and relate_flag as strings. It
 * also holds a list of Article_arr entries, each carrying an article_id and an image with its
 * type.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;
import java.util.List;

public class HairCuterDetailBean implements Serializable {
	/**
	 * 关联标记
	 */
	private String relate_flag;
	private String id;
	private String elf_like;
	private String nickname;
	private String avatar;
	/**
	 * The list is stored and returned by reference, so a caller that changes it also changes this
	 * bean.
	 */
	private List<Article_arr> article_arr;

	public void setRelate_flag(String relate_flag) {
		this.relate_flag = relate_flag;
	}

	public String getRelate_flag() {
		return relate_flag;
	}

	public String getId() {
		return id;
	}

	public String getElf_like() {
		return elf_like;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public List<Article_arr> getArticle_arr() {
		return article_arr;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setElf_like(String elf_like) {
		this.elf_like = elf_like;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setArticle_arr(List<Article_arr> article_arr) {
		this.article_arr = article_arr;
	}

	/**
	 * Each entry's fields are public and also reachable through getters and setters, so either
	 * access path gives the same value.
	 */
	public static class Article_arr {
		/**
		 * An explicit no-argument constructor, so instances can be created empty and filled in
		 * afterwards.
		 */
		public Article_arr(){}
		public String article_id;
		public String img_full;
		public String img_full_type;

		public String getArticle_id() {
			return article_id;
		}

		public String getImg_full() {
			return img_full;
		}

		public String getImg_full_type() {
			return img_full_type;
		}

		public void setArticle_id(String article_id) {
			this.article_id = article_id;
		}

		public void setImg_full(String img_full) {
			this.img_full = img_full;
		}

		public void setImg_full_type(String img_full_type) {
			this.img_full_type = img_full_type;
		}

	}

}
