package com.obtazo.consolidator;

/**
 * One cell of the summary grid: a title, its content and, for error rows, the warning flag and
 * the error count that sizes the row.
 */
public class SummaryItemInfo {
    private String title;
    private String content;
    private int errorCount;
    private boolean showError;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public boolean isShowError() {
        return showError;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }
}
