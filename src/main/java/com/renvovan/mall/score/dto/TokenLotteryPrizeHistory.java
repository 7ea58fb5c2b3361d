/*
 * Serializable record of one prize win, linking a user id to a prize id with an amount, token
 * value and time. All of these are kept as strings with plain getters and setters.
 */
package com.renvovan.mall.score.dto;

import java.io.Serializable;

public class TokenLotteryPrizeHistory implements Serializable {

	private static final long serialVersionUID = 8275862375869403807L;

	private String history_id;

	private String user_uid;

	private String prize_id; // 中奖的奖品唯一表示

	private String histroy_amount; // 中奖数量

	/**
	 * Held as a string, unlike the int prize_token in TokenLotteryPrize.
	 */
	private String history_token;

	/**
	 * Stored as a plain string; no time format is enforced here.
	 */
	private String history_time;

	// getter/setter
	public String getHistory_id() {
		return history_id;
	}

	public void setHistory_id(String history_id) {
		this.history_id = history_id;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	public String getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(String prize_id) {
		this.prize_id = prize_id;
	}

	public String getHistroy_amount() {
		return histroy_amount;
	}

	public void setHistroy_amount(String histroy_amount) {
		this.histroy_amount = histroy_amount;
	}

	public String getHistory_time() {
		return history_time;
	}

	public void setHistory_time(String history_time) {
		this.history_time = history_time;
	}

	public String getHistory_token() {
		return history_token;
	}

	public void setHistory_token(String history_token) {
		this.history_token = history_token;
	}

}
