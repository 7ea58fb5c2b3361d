/*
 * Holds a list of prizes and draws one at random, weighted by each prize's priority. initGifts
 * must run first: it adopts the caller's list and appends a level-0 prize whose weight is two and
 * a half times the prior total. getGift is synchronized, while getGifts exposes that same list.
 */
package com.renvovan.mall.score.dto;

import java.util.ArrayList;
import java.util.List;

public class LotteryGift {

    private ArrayList<TokenLotteryPrize> gifts = new ArrayList<TokenLotteryPrize>();

    public void initGifts(ArrayList<TokenLotteryPrize> gifts) {

        this.gifts = gifts;

        // For example, weights 10 and 30 give total 40, lower 200, and an added prize of weight
        // 100.
        int lower = total() * 5;

        this.gifts.add(new TokenLotteryPrize(0, 0, 1, (int) (lower / 2)));
    }

    public List<TokenLotteryPrize> getGifts() {
        return this.gifts;
    }

    public TokenLotteryPrize getGiftByLevel(int level) {

        for (int i = 0; i < this.gifts.size(); i++) {

            if (this.gifts.get(i).getPrize_level() == level) {
                return this.gifts.get(i);
            }
        }
        // Returns null if no prize has that level; the first match wins.
        return null;
    }

    public synchronized TokenLotteryPrize getGift() {

        if (gifts.size() > 0) {

            double dTot = Math.random() * total();

            int nTot = (int) dTot;

            int total = this.total();

            System.out.println("随机数：" + nTot + ",总数：" + total);

            for (int i = (gifts.size() - 1); i >= 0; i--) {

                TokenLotteryPrize stPrize = gifts.get(i);
                System.out.println("目前奖品:" + stPrize.getPrize_level() + "," + stPrize.getPrize_count());
                // Walking from the last prize, the remaining total is reduced by each weight, and
                // a prize wins when nTot exceeds what is left. With weights 10, 30 and 100: the
                // last wins for 41..139, the middle for 11..40, and the first for 1..10.
                total -= stPrize.getPrize_priority();

                if ((nTot > total) && (stPrize.getPrize_count() > 0)) {

                    System.out.println("中奖啦！   " + stPrize.getPrize_priority() + "," + stPrize.getPrize_level() + "等奖.");

                    return stPrize;
                }

            }

            // Reached when nTot is 0 or the hit prize has count 0. After initGifts, the last prize
            // is the level-0 one.
            return gifts.get(gifts.size() - 1);
        }

        return null;
    }

    public TokenLotteryPrize getAwardGift(int position) {

        TokenLotteryPrize stPrize = gifts.get(position);

        return stPrize;
    }

    private int total() {

        int total = 0;

        for (TokenLotteryPrize tokenLotteryPrize : this.gifts) {

            total += tokenLotteryPrize.getPrize_priority();

        }

        return total;
    }


}
