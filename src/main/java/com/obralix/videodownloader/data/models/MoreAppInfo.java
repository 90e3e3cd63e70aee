/*
 * Serializable holder whose one string Gson reads from the JSON key "moreapp".
 */
package com.obralix.videodownloader.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoreAppInfo implements Serializable {
    @SerializedName("moreapp")
    public String moreApp;
}
