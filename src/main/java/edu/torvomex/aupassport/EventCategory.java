package edu.torvomex.aupassport;

import android.graphics.drawable.Drawable;

/**
 * This class represents an AUPassport event category. This class is used to make the categorization
 * of AUPassport events more robust by keeping all category-related data in one place. When
 * correcting or adding additional information about a category, this object provides an easy way of
 * updating and adding that data.
 */
public class EventCategory {
    /**
     * This is a plain holder with no validation. Every field stays null or 0 until it is set.
     */
    private String m_name;
    private Drawable m_badge;
    /**
     * EventManager fills this with packed values from Color.rgb, not with resource IDs.
     */
    private int m_color;
    /**
     * Must exactly match the category string in the web service JSON. EventManager sets it from
     * the same string resources that doesStringMatchCategory checks.
     */
    private String m_jsonName;

    /**
     * Gets the name of this category.
     * @return String representing the name of the category.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Sets the name of this category.
     * @param name String representing the name to give to this category.
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * Gets the badge artwork representing this category.
     * @return Drawable image artwork representing the category.
     */
    public Drawable getBadge() {
        return m_badge;
    }

    /**
     * Sets the badge artwork representing this category.
     * @param badge Drawable image artwork to represent this category.
     */
    public void setBadge(Drawable badge) {
        m_badge = badge;
    }

    /**
     * Gets the color associated with this category.
     * @return Integer representing the color values to consider to be this category's color.
     */
    public int getColor() {
        return m_color;
    }

    /**
     * Sets the color to be associated with this category.
     * @param color Integer representing the color values to consider as this category's color.
     */
    public void setColor(int color) {
        m_color = color;
    }

    /**
     * Returns the name of this category as returned in JSON data.
     * @return The String name of this category as returned in JSON data.
     */
    public String getJSONName() {
        return m_jsonName;
    }

    /**
     * Sets the name of this category as it is in JSON data extracted from the web service.
     * @param name The String name of this category as returned in JSON data.
     */
    public void setJSONName(String name) {
        m_jsonName = name;
    }
}
