/*
 * Groups the Lance entries of one half under a name, with no JSON mapping.
 */
package br.com.brivoro.timtorcedor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HalfTime implements Serializable{

    private static final long serialVersionUID = 5304802202161048947L;

    public String name;

    public List<Lance> lances;

    public HalfTime(){}

    /**
     * Only this constructor creates the lances list; the no-argument constructor leaves it null.
     */
    public HalfTime(String name){
        this.name = name;
        lances = new ArrayList<Lance>();
    }
}
