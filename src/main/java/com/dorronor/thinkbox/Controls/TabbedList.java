/*
 * Draws list rows as aligned columns, splitting each item's text at tabs. layout measures every
 * field of every item with the style font, keeps the widest width per column index, then turns
 * those widths into left offsets separated by the column gap. getPrefWidth validates first so it
 * reads offsets built from the current items and gap. drawItem splits each row again and draws
 * every field at its column's offset. The offsets and total width are written only by layout and
 * read by the other two methods.
 */
package com.dorronor.thinkbox.Controls;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.FloatArray;

/**
 * A selectable list whose rows hold tab-separated fields. Each field is drawn in a column as wide
 * as its widest entry, with the column gap between columns.
 */
public class TabbedList extends List<Object> {
    private int mColumnGap = 0;
    /**
     * Left edge of each column, measured from the start of a row. List's constructor already lays
     * out, before these fields are initialised, so layout makes them anew.
     */
    private FloatArray mColumnX;
    private float mColumnsWidth;

    public TabbedList(Object[] items, Skin skin) {
        super(skin);
        setItems(items);
    }

    public void setColumnGap(int columnGap) {
        mColumnGap = columnGap;
        // Invalidating the hierarchy, not just this actor, makes parents ask for the preferred
        // width again, so the new gap changes both layout and size.
        invalidateHierarchy();
    }

    @Override
    public void layout() {
        super.layout();
        BitmapFont font = getStyle().font;
        GlyphLayout glyphs = new GlyphLayout();
        FloatArray widths = new FloatArray();
        for (Object item : getItems()) {
            String[] fields = toString(item).split("\t");
            for (int i = 0; i < fields.length; i++) {
                glyphs.setText(font, fields[i]);
                // Since i rises by one per field, i equals widths.size exactly when this row is
                // the first to reach column i, so the array grows one column at a time.
                if (i == widths.size) widths.add(glyphs.width);
                else widths.set(i, Math.max(widths.get(i), glyphs.width));
            }
        }
        mColumnX = new FloatArray();
        mColumnsWidth = 0;
        for (int i = 0; i < widths.size; i++) {
            // Only columns after the first get the gap. Example: widths 40 and 60 with gap 8 put
            // column 0 at 0 and column 1 at 48, leaving mColumnsWidth 108.
            mColumnX.add(mColumnsWidth + (i > 0 ? mColumnGap : 0));
            mColumnsWidth = mColumnX.get(i) + widths.get(i);
        }
    }

    @Override
    public float getPrefWidth() {
        // validate reruns layout when the list is invalid, so the width below reflects the current
        // items and gap.
        validate();
        Drawable selection = getStyle().selection;
        return mColumnsWidth + selection.getLeftWidth() + selection.getRightWidth();
    }

    @Override
    protected GlyphLayout drawItem(Batch batch, BitmapFont font, int index, Object item, float x, float y, float width) {
        String[] fields = toString(item).split("\t");
        GlyphLayout glyphs = null;
        for (int i = 0; i < fields.length; i++) {
            // Each field is offset from the row's x by its column's left edge; the layout of the
            // last field drawn is returned.
            glyphs = font.draw(batch, fields[i], x + mColumnX.get(i), y);
        }
        return glyphs;
    }
}
