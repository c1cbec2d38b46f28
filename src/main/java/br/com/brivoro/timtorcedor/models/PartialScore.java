/*
 * Home and visitor goals for one part of a match; Match treats -1 as no score.
 */
package br.com.brivoro.timtorcedor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PartialScore implements Serializable {

    private static final long serialVersionUID = 8714838659384609431L;

    @SerializedName("placarA")
    public int home;

    @SerializedName("placarB")
    public int visitor;
}
