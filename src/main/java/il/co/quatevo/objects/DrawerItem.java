/*
 * Holds one navigation drawer row: an id, type, name and icon, plus optional child rows and the
 * icons for the expanded and collapsed states. It only stores values; the expansion state lives in
 * is_expanded_to_view_child and changes through its setter.
 */
package il.co.quatevo.objects;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * the item that displayed on navigation drawer
 */
public class DrawerItem {
    private int id;
    private int type;
    private String name;
    private Drawable image;
    private boolean has_children;
    /**
     * Every row starts collapsed, whichever constructor is used.
     */
    private boolean is_expanded_to_view_child = false;
    private ArrayList<DrawerItem> child_list;
    private Drawable expand_image;
    private Drawable minimize_image;

    public Drawable getMinimize_image() {
        return minimize_image;
    }

    public void setMinimize_image(Drawable minimize_image) {
        this.minimize_image = minimize_image;
    }

    public Drawable getExpand_image() {
        return expand_image;
    }

    public void setExpand_image(Drawable expand_image) {
        this.expand_image = expand_image;
    }

    public boolean getHas_children() {
        return has_children;
    }

    public void setHas_children(boolean has_children) {
        this.has_children = has_children;
    }

    public boolean get_is_expanded_to_view_child() {
        return is_expanded_to_view_child;
    }

    public void set_is_expanded_to_view_child(boolean is_expanded_to_view_child) {
        this.is_expanded_to_view_child = is_expanded_to_view_child;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<DrawerItem> getChild_list() {
        return child_list;
    }

    public void setChild_list(ArrayList<DrawerItem> child_list) {
        this.child_list = child_list;
    }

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

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    /**
     * For a row without children: has_children stays false, and child_list and both state icons
     * stay null.
     */
    public DrawerItem(int id, int type ,String name, Drawable image) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.image = image;
    }

    /**
     * The parameter order differs from the field order: has_children comes third, and expand_image
     * comes before minimize_image. child_list is stored as the same list object, so later changes
     * to it by the caller or through getChild_list show in this row.
     */
    public DrawerItem(int id, int type, boolean has_children , String name, Drawable image , Drawable expand_image, Drawable minimize_image ,
                      ArrayList<DrawerItem> child_list) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.image = image;
        this.has_children = has_children;
        this.child_list = child_list;
        this.expand_image = expand_image;
        this.minimize_image = minimize_image;
    }


}
