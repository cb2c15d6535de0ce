/*
 * Mutable holder for an option's id, name and description, each read and written through a getter
 * and setter, plus an enabled flag that starts false and is read through isEnabled.
 */
package mobi.qualeren.hellolockscreen.model;

public final class ModelOption {
    private String name;
    private int id;
    private String description;
    private boolean enabled = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
