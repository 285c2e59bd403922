/*
 * Serializable holder for one login flower task and a list of share flower tasks, with a shortcut
 * that picks the first share task.
 */
package com.belrevex.moca.model;

import java.io.Serializable;
import java.util.List;

public class FreeFlowerTask implements Serializable {

    private static final long serialVersionUID = -9168167700593491008L;
    
    private LoginFlowerTask loginTask;
    private List<ShareFlowerTask> ShareFlowerTasks;
    
    public LoginFlowerTask getLoginTask() {
        return loginTask;
    }
    public void setLoginTask(LoginFlowerTask loginTask) {
        this.loginTask = loginTask;
    }
    
    public List<ShareFlowerTask> getShareFlowerTasks() {
        return ShareFlowerTasks;
    }
    public void setShareFlowerTasks(List<ShareFlowerTask> shareFlowerTasks) {
        this.ShareFlowerTasks = shareFlowerTasks;
    }

    /**
     * The first share task, shown on the free-flower page; null when there is none.
     */
    public ShareFlowerTask getShareTask() {
        // The null check comes before isEmpty, so an unset list also gives null instead of
        // throwing.
        return ShareFlowerTasks == null || ShareFlowerTasks.isEmpty() ? null : ShareFlowerTasks.get(0);
    }

}
