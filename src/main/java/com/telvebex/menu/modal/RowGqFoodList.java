/*
 * A data holder for one row of the sold-out food list. Every field is a string stored exactly as
 * set, and the class does no parsing or arithmetic.
 */
package com.telvebex.menu.modal;

/*
 * 商品信息
 */
public class RowGqFoodList {
    private String foodno;			//商品编号
    private String foodName;		//商品名
    private String unitName;		//重量单位
    private String itemsize;
    /**
     * The quantities are independent strings: leftQty is not worked out from initQty and saleQty,
     * so each must be set separately.
     */
    private String initQty;		//开始数量
    private String saleQty;		//销售数量
    private String leftQty;		//剩余数量
    private String AlterQty;		//改变数量

    public String getFoodno() {
        return foodno;
    }

    public void setFoodno(String foodno) {
        this.foodno = foodno;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getItemsize() {
        return itemsize;
    }

    public void setItemsize(String itemsize) {
        this.itemsize = itemsize;
    }

    public String getInitQty() {
        return initQty;
    }

    public void setInitQty(String initQty) {
        this.initQty = initQty;
    }

    public String getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(String saleQty) {
        this.saleQty = saleQty;
    }

    public String getLeftQty() {
        return leftQty;
    }

    public void setLeftQty(String leftQty) {
        this.leftQty = leftQty;
    }

    public String getAlterQty() {
        return AlterQty;
    }

    /**
     * The parameter differs from the field only in case, so this assignment reaches the field
     * without needing this.
     */
    public void setAlterQty(String alterQty) {
        AlterQty = alterQty;
    }
}
