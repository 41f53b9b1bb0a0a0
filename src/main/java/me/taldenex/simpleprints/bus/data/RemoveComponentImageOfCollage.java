/*
 * Carries the URL string of one component image and offers no way to change it after construction.
 */
package me.taldenex.simpleprints.bus.data;

public class RemoveComponentImageOfCollage {
    private static final String TAG = "RemoveComponentImageOfCollage";

    private String componentImageUrl;

    public RemoveComponentImageOfCollage(String componentImageUrl) {
        this.componentImageUrl = componentImageUrl;
    }

    public String getComponentImageUrl() {
        return componentImageUrl;
    }

    /**
     * The label printed here reads RemoveComponentImageAtCollage, not the class name, so log
     * searches must use that text.
     */
    @Override
    public String toString() {
        return "RemoveComponentImageAtCollage{" +
                "componentImageUrl='" + componentImageUrl + '\'' +
                '}';
    }
}
