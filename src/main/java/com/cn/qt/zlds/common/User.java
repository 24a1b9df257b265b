/*
 * Mutable profile of the logged-in user, held in Constance.user and read and written by screens
 * and services. Every field except login is a string. Each starts empty, except msgNum and
 * cardinal, which start at "0". loginOut puts every field back to these start values. Getters and
 * setters store and return values without any checking.
 */
package com.cn.qt.zlds.common;

/**
 * 登录用户
 */
public class User {

	private boolean login = false;
	private String mobile = "";
	private String password = "";
	private String userId = "";
	private String id = "";
	private String bandrCount = "";
	private String bandrNum = "";
	private String head = "";
	private String nick = "";
	private String sex = "";
	private String age = "";
	/**
	 * MenuPersonalActivity parses this with Integer.valueOf, so it must be empty or a whole
	 * number.
	 */
	private String experience = "";
	/**
	 * MessageCenterActivity sets this back to "0" whenever it loads messages.
	 */
	private String msgNum = "0";
	private String cardinal = "0";
	private String openId = "";

	/**
	 * 退出登录：清空用户数据
	 */
	public void loginOut() {
		login = false;
		mobile = "";
		password = "";
		userId = "";
		id = "";
		bandrCount = "";
		bandrNum = "";
		head = "";
		nick = "";
		sex = "";
		age = "";
		experience = "";
		msgNum = "0";
		cardinal = "0";
		openId = "";
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBandrCount() {
		return bandrCount;
	}

	public void setBandrCount(String bandrCount) {
		this.bandrCount = bandrCount;
	}

	public String getBandrNum() {
		return bandrNum;
	}

	public void setBandrNum(String bandrNum) {
		this.bandrNum = bandrNum;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getmsgNum() {
		return msgNum;
	}

	public void setmsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getCardinal() {
		return cardinal;
	}

	public void setCardinal(String cardinal) {
		this.cardinal = cardinal;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

}
