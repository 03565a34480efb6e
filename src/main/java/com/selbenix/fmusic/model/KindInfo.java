/*
 * Serializable pair of a kind label and an integer color.
 */
package com.selbenix.fmusic.model;

import java.io.Serializable;

public class KindInfo implements Serializable {
    public String kind = "";
    public int color = 0;
}
