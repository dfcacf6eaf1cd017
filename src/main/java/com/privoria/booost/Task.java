/*
 * Holds one task row as read by SwipeViewFragment.fillList: its id, title, description, done flag,
 * day, priority and notification time. All setters are private and only the constructor calls
 * them, so a Task cannot change after it is built; a reload creates new objects instead.
 */
package com.privoria.booost;

public class Task {
    private int id;
    private String task;
    private int done;
    private int day;
    private int priority;
    /**
     * Milliseconds since midnight, as SwipeViewFragment converts it to hours and minutes.
     */
    private int time;
    private String description;

    Task(int id, String task, String description, int done, int day, int priority, int time) {
        setid(id);
        settask(task);
        setdescription(description);
        setdone(done);
        setday(day);
        setpriority(priority);
        settime(time);
    }

    private void setdescription(String description) {
        this.description = description;
    }

    public String getdescription() {
        return this.description;
    }

    public int gettime () { return this.time; }

    private void settime(int time) { this.time = time; }

    private void setid(int id) {
        this.id = id;
    }

    public int getid() {
        return this.id;
    }

    private void settask(String task) {
        this.task = task;
    }

    public String gettask() {
        return this.task;
    }

    private void setdone(int done) {
        this.done = done;
    }

    public int getdone() {
        return this.done;
    }

    private void setday(int day) {
        this.day = day;
    }

    public int getday() {
        return this.day;
    }

    private void setpriority(int priority) {

        this.priority = priority;
    }

    public int getpriority() {

        return this.priority;
    }
}
