/*
 * Serializable item handed to DLTabPayActivity under the "PayModel" extra. money is a string that
 * the pay page shows with a currency label and puts verbatim into the order string.
 */
package com.cn.qt.zlds.pay.zhifubao;

import java.io.Serializable;

/**
 * 待支付的商品
 */
public class PayModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String money;
	private String cardID;
	private String desc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
