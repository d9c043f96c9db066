/*
 * Shows two progress values as a three-slice donut ring with two text lines in its centre and one
 * caption below it, all taken from the inflated donut layout. The constructors slice the ring as
 * green, red and then a transparent filler, and leave the view hidden. Callers set the goal values
 * with setValues and then call doAnimation, which shows the view and animates the slices toward
 * those goals. Any slice click is passed on as a click on the whole view.
 */
package com.qualcomm.qlearn.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.qualcomm.qlearn.R;

public class DonutView extends RelativeLayout
{
  private PieGraph pieGraph;
  private TextView middleTextTop;
  private TextView middleTextBottom;
  private TextView bottomText;

  public DonutView (Context context)
  {
    super (context);

    init(null);
  }

  public DonutView (Context context, AttributeSet attrs)
  {
    super (context, attrs);

    init(attrs);
  }

  public DonutView (Context context, AttributeSet attrs, int defStyle)
  {
    super (context, attrs, defStyle);

    init(attrs);
  }

  private void init (AttributeSet attrs)
  {
    inflate (getContext (), R.layout.donut, this);

    pieGraph = (PieGraph) findViewById (R.id.piegraph);
    middleTextTop = (TextView) findViewById (R.id.middleTextTop);
    middleTextBottom = (TextView) findViewById (R.id.middleTextBottom);
    bottomText = (TextView) findViewById (R.id.bottomText);

    if (attrs != null) {
      TypedArray a = getContext ().getTheme ().obtainStyledAttributes (attrs, R.styleable.DonutView, 0, 0);

      // Index 0 of the DonutView styleable gives the top text size, falling back to 16 px; index 1
      // gives the bottom text size, falling back to 13 px.
      float fontSize = a.getDimension (0, 16);

      middleTextTop.setTextSize (TypedValue.COMPLEX_UNIT_PX, fontSize);
      // The int cast drops any fractional pixel, so 13.7 px becomes 13.
      fontSize = (int) a.getDimension (1, 13);
      middleTextBottom.setTextSize (TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    // The slice order set here fixes the indices that setValues uses: 0 is green, 1 is red and 2
    // is the filler.
    pieGraph.removeSlices();
    Resources res = getResources();
    PieSlice slice = new PieSlice();
    slice.setColor (res.getColor(R.color.donut_green));
    slice.setValue (0);
    slice.setGoalValue (100);
    pieGraph.addSlice(slice);

    slice = new PieSlice();
    slice.setColor(res.getColor(R.color.donut_red));
    slice.setValue(0);
    slice.setGoalValue(0);
    pieGraph.addSlice(slice);

    // Transparent filler slice shown before the animation starts
    slice = new PieSlice();
    slice.setColor(res.getColor(android.R.color.transparent));
    slice.setValue(1);
    slice.setGoalValue(0);
    pieGraph.addSlice(slice);
    
    pieGraph.setPadding (2);

    // The view stays hidden until doAnimation makes it visible.
    setVisibility (View.GONE);
  }

  @Override
  public void setOnClickListener (final OnClickListener l)
  {
    super.setOnClickListener (l);

    // A click on any slice is reported as a click on this DonutView, so the slice index is
    // ignored; with a null listener slice clicks do nothing.
    pieGraph.setOnSliceClickedListener (new PieGraph.OnSliceClickedListener()
    {
      @Override
      public void onClick (int index)
      {
        if (l != null) {
          l.onClick (DonutView.this);
        }
      }
    });
  }

  public void setMiddleTextTop (String text)
  {
    middleTextTop.setText (text);
  }

  public void setMiddleTextBottom (String text)
  {
    middleTextBottom.setText (text);
  }

  public void setBottomText (String text)
  {
    bottomText.setText (text);
  }

  public void setValues (int trainingmode, int quizmode)
  {
    // Only the goals change here, so nothing moves until doAnimation runs; the filler's goal of 0
    // lets it shrink away as the other two grow.
    pieGraph.getSlice (0).setGoalValue (trainingmode);
    pieGraph.getSlice (1).setGoalValue (quizmode);
    pieGraph.getSlice (2).setGoalValue (0);
    pieGraph.setDuration (1500);
  }

  public void doAnimation ()
  {
    setVisibility (View.VISIBLE);

    // Posting runs the animation on a later pass of the UI thread, after the switch to VISIBLE has
    // been queued.
    post (new Runnable()
    {
      @Override
      public void run()
      {
        pieGraph.animateToGoalValues();
      }
    });
  }
}
