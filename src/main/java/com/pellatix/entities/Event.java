/*
 * Plain data holder for one event. It keeps the name, texts, price, links, coordinates and begin
 * and finish times, plus lists of dates, topics and exponents. Every value is reached through a
 * getter and setter pair, and the four fields declared public can also be used directly.
 */
package com.pellatix.entities;

import java.util.List;

public class Event {
    private Integer idevent;
    private String name;
    private String address;
    private String description;
    private String program;
    private String exponent;
    /**
     * Capitalised field name; setPrice assigns it explicitly because its parameter is spelled
     * differently.
     */
    private String Price;
    private String uri;
    private String bannerurl;
    private Integer ttid;
    private String urlalias;
    private Double latitud;
    private Double longitud;
    /**
     * Begin and finish are held twice, as java.util.Date here and as Long below. Their setters are
     * independent, so nothing in this class keeps the two forms in step.
     */
    private java.util.Date datebegindate;
    private java.util.Date datefinishdate;
    private Long datebegin;
    private Long datefinish;
    /**
     * Public, so callers can bypass getCategorias and setCategorias; the other public fields below
     * work the same way.
     */
    public String categorias;
    /**
     * Because only java.util.List is imported and the Date fields above are fully qualified, this
     * unqualified Date resolves to a Date type in this package, not java.util.Date.
     */
    public List<Date> ListDate;
    public List<Topic> ListTopic;
    public List<Exponent> ListExponent;


    public Integer getIdevent() {
        return idevent;
    }

    public void setIdevent(Integer idevent) {
        this.idevent = idevent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    /**
     * The parameter is named banner but fills the bannerurl field.
     */
    public void setBannerurl(String banner) {
        this.bannerurl = banner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The stored list reference is returned as is, so changes the caller makes to it show up in
     * the event. The topic and date list getters behave the same way.
     */
    public List<Exponent> getListExponent() {
        return ListExponent;
    }

    public void setListExponent(List<Exponent> listExponent) {
        ListExponent = listExponent;
    }

    public List<Topic> getListTopic() {
        return ListTopic;
    }

    public void setListTopic(List<Topic> listTopic) {
        ListTopic = listTopic;
    }

    public List<Date> getListDate() {
        return ListDate;
    }

    public void setListDate(List<Date> listDate) {
        ListDate = listDate;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public java.util.Date getDatebegindate() {
        return datebegindate;
    }

    public void setDatebegindate(java.util.Date datebegindate) {
        this.datebegindate = datebegindate;
    }

    public java.util.Date getDatefinishdate() {
        return datefinishdate;
    }

    public void setDatefinishdate(java.util.Date datefinishdate) {
        this.datefinishdate = datefinishdate;
    }

    public Integer getTtid() {
        return ttid;
    }

    public void setTtid(Integer ttid) {
        this.ttid = ttid;
    }

    public String getUrlalias() {
        return urlalias;
    }

    public void setUrlalias(String urlalias) {
        this.urlalias = urlalias;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Long getDatebegin() {
        return datebegin;
    }

    public void setDatebegin(Long datebegin) {
        this.datebegin = datebegin;
    }

    public Long getDatefinish() {
        return datefinish;
    }

    public void setDatefinish(Long datefinish) {
        this.datefinish = datefinish;
    }

    public String getCategorias() {
        return categorias;
    }

    public void setCategorias(String categorias) {
        this.categorias = categorias;
    }
}
