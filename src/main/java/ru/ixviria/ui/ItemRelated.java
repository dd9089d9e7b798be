/*
 * A related-item row inflated from R.layout.item_related with an image and a title. Set must run
 * first: it stores the image URL that LoadImage later passes to the item, and it wires clicks to
 * the global Const.ON_CLICK_RELATED handler with the link. LoadImage and Close check image.bitmap,
 * so repeated calls neither reload nor clear twice. Press state is forwarded to the scaling helper
 * on every drawable state change.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.ixviria.main.A;
import ru.ixviria.main.R;
import ru.ixviria.ui.item.Item;
import ru.ixviria.ui.item.TextItem;

public class ItemRelated extends RelativeLayout {

    public VovaImageViewQuad image;
    TextView text;
    public String img_url;
    A.DataPressScaling scaling = new A.DataPressScaling(150, 0.96f);

    public ItemRelated(Context context) {
        super(context);

        inflate(getContext(), R.layout.item_related, this);
        image = findViewById(R.id.image);
        image.is_filter = true;
        text = findViewById(R.id.text);
        // The text color comes from the uiarticle Const, not this package's Const.
        text.setTextColor(ru.ixviria.uiarticle.Const.COLOR_TEXT);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        scaling.drawableStateChanged(this, isPressed());
    }

    public void LoadImage(Item item) {
        if (image.bitmap == null) {
            item.LoadImage(image, img_url, null, false);
        }
    }

    public void Close() {
        if (image.bitmap != null) {
            image.Clear();
        }
    }

    public interface IClick {
        public void onClick (Context context, String str);
    }
    public void Set(final String title, String imgUrl, final String url) {
        img_url = imgUrl;
        if (TextItem.TEXT_PAINT != null) {
            // Copies the shared paint so the title matches other text items; otherwise the layout
            // paint is kept.
            text.getPaint().set(TextItem.TEXT_PAINT);
        }
        text.setText(title);
        setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so a handler set after Set still applies; with none
                        // set the click does nothing.
                        if (Const.ON_CLICK_RELATED != null) {
                            Const.ON_CLICK_RELATED.onClick(getContext(), url);
                        }
                    }
                });
    }
}
