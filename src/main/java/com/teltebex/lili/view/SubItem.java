/*
 * One entry of the SubView hierarchy: id, label, parent id and optional subtitle; SubView calls
 * equals on Id and parntId, so neither may be null.
 */
package com.teltebex.lili.view;

public class SubItem {
    public String Id;
    public String Label;
    /* 父的Id */
    public String parntId;
    /* 副标题 */
    public String subLabel ;

    public SubItem(String id, String label, String parntId) {
        Id = id;
        Label = label;
        this.parntId = parntId;
    }

    public SubItem(String id, String label, String parntId, String subLabel) {
        Id = id;
        Label = label;
        this.parntId = parntId;
        this.subLabel = subLabel;
    }
}
