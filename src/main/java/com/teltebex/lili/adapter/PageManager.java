/*
 * Holds paging state for a list loaded page by page. It tracks the page number to request, which
 * starts at 1 and is raised by addPageNo, and a page size kept as a string that defaults to "10".
 * It also tracks whether more pages remain; reset restores all three.
 */
package com.teltebex.lili.adapter;

public class PageManager {
	private boolean isMore = false;
	private int pageNo = 1;
	private String pageSize = "10";
	
	public void reset(){
		this.isMore = false;
		this.pageNo = 1;
		this.pageSize = "10";
	}
	
	public boolean isMore() {
		return isMore;
	}
	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}
	public int getPageNo() {
		return pageNo;
	}
	public void addPageNo() {
		this.pageNo++;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
