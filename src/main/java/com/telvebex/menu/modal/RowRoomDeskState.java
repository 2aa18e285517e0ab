/*
 * A data holder for one table's state in the room and table status list, with string fields and
 * one helper that reads the in-use flag.
 */
package com.telvebex.menu.modal;

/**
 * 台位状态
 *
 */
public class RowRoomDeskState {
    private String deskNo;            //台位号
    private String deskName;        //台位名
    private String useIndex;        //是否使用
    private String custNumber;        //用餐人数
    private String totalAmt;        //应收金额

    public String getDeskNo() {
        return deskNo;
    }

    public void setDeskNo(String deskNo) {
        this.deskNo = deskNo;
    }

    public String getDeskName() {
        return deskName;
    }

    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    public String getUseIndex() {
        return useIndex;
    }

    public void setUseIndex(String useIndex) {
        this.useIndex = useIndex;
    }

    public String getCustNumber() {
        return custNumber;
    }

    public void setCustNumber(String custNumber) {
        this.custNumber = custNumber;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    /**
     * 判断该台位是否被使用
     */
    public boolean isDeskUsed() {
        // True only when useIndex is exactly "1"; "0", "2" or " 1" give false. If useIndex was
        // never set, this throws NullPointerException.
        return useIndex.equals("1");
    }
}
