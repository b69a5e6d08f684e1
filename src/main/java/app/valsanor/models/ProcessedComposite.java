/*
 * Serializable holder for a processed job: its id plus three string keys named full, medium and
 * thumb, each readable and writable through plain accessors.
 */
package app.valsanor.models;

import java.io.Serializable;

public class ProcessedComposite implements Serializable {
    /**
     * Fields are public, so they can be used directly as well as through the getters and setters
     * below.
     */
    public String job_id;
    public String full_key;
    public String medium_key;
    public String thumb_key;

    public String getThumb_key() {
        return thumb_key;
    }

    public void setThumb_key(String thumb_key) {
        this.thumb_key = thumb_key;
    }

    public String getMedium_key() {
        return medium_key;
    }

    public void setMedium_key(String medium_key) {
        this.medium_key = medium_key;
    }

    public String getFull_key() {
        return full_key;
    }

    public void setFull_key(String full_key) {
        this.full_key = full_key;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }
}
