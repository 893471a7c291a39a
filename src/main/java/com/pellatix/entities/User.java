/*
 * Holds one user's account data as plain fields, each boxed or a String and so null until set;
 * nothing is checked or derived.
 */
package com.pellatix.entities;

public class User {
    /**
     * Integer, so an unset id reads back as null rather than 0.
     */
    private Integer iduser;
    private String firstname;
    private String lastname;
    private String email;
    private String password;
    private String phone;
    /**
     * Kept as text and never parsed here, so any date format passes through unchanged.
     */
    private String birthday;
    /**
     * Boxed like the id; the class gives no meaning to its values.
     */
    private Integer sexo;

    public Integer getIduser() {
        return iduser;
    }

    public void setIduser(Integer iduser) {
        this.iduser = iduser;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getSexo() {
        return sexo;
    }

    public void setSexo(Integer sexo) {
        this.sexo = sexo;
    }
}
