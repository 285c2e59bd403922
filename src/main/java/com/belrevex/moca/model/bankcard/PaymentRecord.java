package com.belrevex.moca.model.bankcard;

public class PaymentRecord {

    private String orderNo;

    private String payee;

    private String payer;

    private String memo;

    private long integral;

    private long rmb;

    private long fee;

    private long total;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getIntegral() {
        return integral;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public long getRmb() {
        return rmb;
    }

    public void setRmb(long rmb) {
        this.rmb = rmb;
    }

    public long getFee() {
        // Recomputed on every call, replacing any setFee value. Long division truncates toward
        // zero, so an integral of 100 gives 33 and -100 gives -33.
        fee = integral / 3;
        return fee;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public long getTotal() {
        // Dividing by 1 makes this always equal to integral. Any setTotal value is overwritten here.
        total = integral / 1;
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
