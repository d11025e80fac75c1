/*
 * Represents one bank card of the user as public fields named after the JSON keys: bank and
 * signing-bank ids, top-up method, holder name, full and display card numbers, limits and status.
 * The sample in the comment lists each key with an example value.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 我的银行卡
 */
public class CardModel implements Serializable {

    /**
     * bank_id : 1
     * banker_id : 1//签约银行id
     * pay_type : 1//充值方式
     * bank_name : 银行名称
     * bank_code : 银行代码
     * bank_username : 持卡人姓名
     * bank_usernumber : 卡号
     * card_index : 0
     * bank_mark :
     * show_code : 显示用的卡号
     * credit_amount : 10000
     * used_amount : 2365
     * freeze_amount : 200
     * status : 1
     * config : {"bank_min":1}
     */

    public int bank_id;
    public int banker_id;
    public int pay_type;
    public String bank_name;
    public String bank_code;
    public String bank_username;
    public String bank_usernumber;
    /**
     * A string, 0 in the sample, unlike the int ids above.
     */
    public String card_index;
    public String bank_mark;
    public String show_code;
    /**
     * Whole ints: 10000, 2365 and 200 in the sample for credit, used and frozen amounts. No unit
     * is given, and nothing here checks that used plus frozen stays within credit.
     */
    public int credit_amount;
    public int used_amount;
    public int freeze_amount;
    public int status;
    /**
     * Typed as String although the sample value is an object holding bank_min.
     */
    public String config;

    @Override
    public String toString() {
        return "CardModel{" +
                "bank_id=" + bank_id +
                ", banker_id=" + banker_id +
                ", pay_type=" + pay_type +
                ", bank_name='" + bank_name + '\'' +
                ", bank_code='" + bank_code + '\'' +
                ", bank_username='" + bank_username + '\'' +
                ", bank_usernumber='" + bank_usernumber + '\'' +
                ", card_index='" + card_index + '\'' +
                ", bank_mark='" + bank_mark + '\'' +
                ", show_code='" + show_code + '\'' +
                ", credit_amount=" + credit_amount +
                ", used_amount=" + used_amount +
                ", freeze_amount=" + freeze_amount +
                ", status=" + status +
                ", config='" + config + '\'' +
                '}';
    }
}
