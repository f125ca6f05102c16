/*
 * A non-editable header row that shows a section name in the settings list, with an overlay that
 * shade turns on or off.
 */
package ru.dorvovio.dgvisualizer.menu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.dorvovio.dgvisualizer.R;

public class SettingsSectionView extends FrameLayout
{
    private View shade;

    /**
     * Keeps a header from being built without a name.
     */
    private SettingsSectionView(Context context)
    {
        super(context);
    }

    public SettingsSectionView(Context context, String name)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.settings_section_view, this, true);

        TextView tv_text = (TextView)frameLayout.findViewById(R.id.settings_section_view__tv);
        tv_text.setText(name);

        // Headers carry the tag "section", while item rows carry "item".
        setTag("section");

        shade = frameLayout.findViewById(R.id.settings_section_view__shade);
    }

    public void shade(boolean b)
    {
        shade.setVisibility(b ? VISIBLE : GONE);
    }
}
