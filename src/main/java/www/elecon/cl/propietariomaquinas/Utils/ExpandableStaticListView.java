/*
 * ExpandableListView that does not scroll by touch and lets a tap through only when the finger
 * lifts over the same row it went down on. The down event records the row under the finger, move
 * events are swallowed without reaching the list, and the up event is passed on only if
 * pointToPosition still matches.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class ExpandableStaticListView extends ExpandableListView {

    private int mPosition;

    public ExpandableStaticListView(Context context) {
        super(context);
    }

    public ExpandableStaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableStaticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean consume = false;
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                mPosition = this.pointToPosition((int) event.getX(),(int) event.getY());
                consume = super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                consume = true;
                break;
            case MotionEvent.ACTION_UP:
                int sourcePosition2 = this.pointToPosition((int) event.getX(),(int) event.getY());
                // On a mismatch the pressed highlight is cleared and the up event is consumed, so
                // no click fires for the row.
                if (sourcePosition2 != mPosition)
                {
                    this.setPressed(false);
                    this.invalidate();
                    return true;
                }
                consume = super.dispatchTouchEvent(event);
                break;
            default:
                consume = super.dispatchTouchEvent(event);
        }

        return consume;
    }
}
