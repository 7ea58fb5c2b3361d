/*
 * Serializable record for one lottery prize, with an id, name, level, token value, count, weight
 * and validity flag, each with a getter and setter. LotteryGift reads level, count and priority
 * when drawing.
 */
package com.renvovan.mall.score.dto;

import java.io.Serializable;

public class TokenLotteryPrize implements Serializable {

    private static final long serialVersionUID = -5529110949726834895L;

    private String prize_id; // 奖品唯一表示

    private String prize_name; // 奖品名

    private int prize_level; // 奖品等级

    private int prize_token; // 奖品对应币数

    /**
     * LotteryGift only awards a prize while this is above 0.
     */
    private int prize_count; // 奖品总数

    /**
     * An integer draw weight: a prize's chance is its priority divided by the sum of all
     * priorities in the list.
     */
    private int prize_priority; // 奖品优先级(概率)

    private int is_valid; // 奖品是否有效

    /**
     * Leaves id and name null and is_valid 0. LotteryGift uses this to add its level-0 prize with
     * token 0 and count 1.
     */
    public TokenLotteryPrize(int prize_level, int prize_token, int prize_count, int prize_priority) {

        this.prize_level = prize_level;
        this.prize_token = prize_token;
        this.prize_count = prize_count;
        this.prize_priority = prize_priority;
    }

    /**
     * Leaves every field at its default, for callers that fill the fields through setters.
     */
    public TokenLotteryPrize() {

    }

    public String getPrize_id() {
        return prize_id;
    }

    public void setPrize_id(String prize_id) {
        this.prize_id = prize_id;
    }

    public String getPrize_name() {
        return prize_name;
    }

    public void setPrize_name(String prize_name) {
        this.prize_name = prize_name;
    }

    public int getPrize_level() {
        return prize_level;
    }

    public void setPrize_level(int prize_level) {
        this.prize_level = prize_level;
    }

    public int getPrize_token() {
        return prize_token;
    }

    public void setPrize_token(int prize_token) {
        this.prize_token = prize_token;
    }

    public int getPrize_count() {
        return prize_count;
    }

    public void setPrize_count(int prize_count) {
        this.prize_count = prize_count;
    }

    public int getPrize_priority() {
        return prize_priority;
    }

    public void setPrize_priority(int prize_priority) {
        this.prize_priority = prize_priority;
    }

    public int getIs_valid() {
        return is_valid;
    }

    public void setIs_valid(int is_valid) {
        this.is_valid = is_valid;
    }


}
