/*
 * Serializable holder pairing an integer type with image and link strings.
 */
package com.selbenix.fmusic.model;

import java.io.Serializable;

public class AdverImageInfo implements Serializable {
    public int type = 0;
    public String image = "";
    public String link = "";
}
