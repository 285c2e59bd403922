package com.belrevex.moca.model.group;

import java.io.Serializable;

/**
 * A contact of a group activity. The server sends each as one "name-phone" string.
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The "name-phone" form the server uses for contact_way entries.
     */
    public String contact2PhoneString() {
        return name + "-" + phone;
    }
}
