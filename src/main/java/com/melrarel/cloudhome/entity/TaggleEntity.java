/*
 * Holds a named toggle item with a checked flag and two int values, one for the checked state and
 * one for the unchecked state. All four are given at construction and can be changed through the
 * setters.
 */
package com.melrarel.cloudhome.entity;

public class TaggleEntity {

    private String name;
    private boolean isChecked;
    private int checkedRes;
    private int noCheckedRes;

    public TaggleEntity(String name, boolean isChecked, int checkedRes, int noCheckedRes) {
        this.name = name;
        this.isChecked = isChecked;
        this.checkedRes = checkedRes;
        this.noCheckedRes = noCheckedRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Writes the isChecked field, so the accessor pair is isChecked and setChecked, and bean tools
     * see this as a property named checked.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getCheckedRes() {
        return checkedRes;
    }

    public void setCheckedRes(int checkedRes) {
        this.checkedRes = checkedRes;
    }

    public int getNoCheckedRes() {
        return noCheckedRes;
    }

    public void setNoCheckedRes(int noCheckedRes) {
        this.noCheckedRes = noCheckedRes;
    }
}
