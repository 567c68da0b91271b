/*
 * Serializable record of a channel's id, resource id, name and position; toString shows everything
 * except position.
 */
package com.dranonor.muslim.model;

import java.io.Serializable;

public final class ChannelItem implements Serializable{

    public Integer id;
    public int resId;
    public String name;
    public Integer position;

    @Override
    public final String toString()
    {
        return "ChannelItem [id=" + this.id + ", resId=" + this.resId + ", name=" + this.name + "]";
    }
}
