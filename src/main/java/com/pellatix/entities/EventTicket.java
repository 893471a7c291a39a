/*
 * Holds one ticket kind: id, name, description, amount and price, each boxed and null until its
 * setter runs.
 */
package com.pellatix.entities;

public class EventTicket {
    private Integer ttid;
    private String name;
    private String description;
    private Integer amount;
    /**
     * Boxed Double: getPrice returns null, not 0.0, when no price was set.
     */
    private Double price;

    public void setTtid(Integer ttid) {
        this.ttid = ttid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
