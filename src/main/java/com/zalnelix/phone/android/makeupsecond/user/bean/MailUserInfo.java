package com.zalnelix.phone.android.makeupsecond.user.bean;

public class MailUserInfo {
	public String id;
	public String username;
	public String nickname;
	public String signature;
	public String avatar;
	public String valid;
	public String imie;
	public String city;
	public String elf_color_seq;
	public String elf_grade_name;
	public String color_name;

	public MailUserInfo(String id, String username, String nickname, String signature, String avatar, String valid,
			String imie, String city, String elf_color_seq, String elf_grade_name, String color_name) {
		this.id = id;
		this.username = username;
		this.nickname = nickname;
		this.signature = signature;
		this.avatar = avatar;
		this.valid = valid;
		this.imie = imie;
		this.city = city;
		this.elf_color_seq = elf_color_seq;
		this.elf_grade_name = elf_grade_name;
		this.color_name = color_name;
	}
}
