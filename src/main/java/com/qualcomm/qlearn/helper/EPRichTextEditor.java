/*
 * An EditText subclass that lets the user turn bold, italic, bullet lines and one of four text
 * colors on and off through toolbar buttons handed in from outside, and that saves every edit as a
 * draft. Each button's on/off state lives only in its background: non-null means on. Click
 * handlers flip that background and then call toggleStyle, which restyles the current selection. A
 * TextWatcher attached in every constructor handles each edit: it adds a bullet on a new line,
 * extends or splits spans at the typed character, and sends Html.toHtml output through
 * textFromAndroidToiOS to _fragment. Two static converters translate between div/p/ul/span markup
 * and the b/i/font/br markup that Html writes and reads.
 */
package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qualcomm.qlearn.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The toolbar buttons are not created here; they are attached with the set*Button methods. Click
 * handlers write their backgrounds, and toggleStyle and the watcher read them.
 */
public class EPRichTextEditor extends EditText {
	
	public static final String TAG = EPRichTextEditor.class.getName();
	
	/**
	 * Codes passed to toggleStyle; only their distinctness matters, since they are compared only
	 * against each other.
	 */
	private final static int STYLE_BOLD = 0;
	private final static int STYLE_ITALIC = 1;
	private final static int STYLE_BULLETLIST = 2;
	
	/**
	 * Color codes for toggleStyle; the colors actually applied come from the Color constants in
	 * each case.
	 */
	private final static int STYLE_REDCOLOR = 3;
	private final static int STYLE_BLACKCOLOR = 4;
	private final static int STYLE_BLUECOLOR = 5;
	private final static int STYLE_GREENCOLOR = 6;
	
	/**
	 * Exactly three characters: space, bullet, space. toggleStyle compares and deletes three
	 * characters at a line start, and the watcher moves the caret by 3 after inserting it, so
	 * those places depend on this length.
	 */
	private final static String BULLET_STR = " \u2022 ";
	
	/**
	 * Set through setContext and passed along to saveDraft by the watcher.
	 */
	private Context mContext;
	/**
	 * Receives each converted draft through saveDraftMessage; it must be set before the watcher
	 * reaches saveDraft.
	 */
	public EPRichTextEditorFragment _fragment;
	
	private Button btnBold;
	private Button btnItalic;
	private ImageButton btnBulletList;
	
	/**
	 * On small screens this button starts a cycle RGBB → red → green → blue → black → RGBB, in
	 * which each click hides the current button and shows the next.
	 */
	private ImageButton btnRGBB;
	private ImageButton btnRed;
	private ImageButton btnGreen;
	private ImageButton btnBlue;
	private ImageButton btnBlack;
	
	private String mPropertyKey;
	
    /**
     * Every constructor calls initialize, so the watcher is attached however the view is created
     * or inflated.
     */
    public EPRichTextEditor(Context context) {
        super(context);
        initialize();
    }
    public EPRichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    public EPRichTextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Rewrites div/p/ul/li/span markup into tags Html.fromHtml understands. List items become two
     * spaces, a bullet entity and a break, and paragraphs become breaks: for example "<p>x</p>"
     * becomes "<br>x<br>". Spans are handled last, so their style attributes are read from the
     * already simplified string.
     */
    public static String textFromiOSToAndroid(String text) {
		String s = text;
		
		s = s.replaceAll("</li>", "<br>");
		s = s.replaceAll("<ul>", "");
		s = s.replaceAll("<li>", "  &#8226; ");
		s = s.replaceAll("<div class=\"Empowered_Rich_Text_1\">", "");
		s = s.replaceAll("</div>", "");
		s = s.replaceAll("<p>", "<br>");
		s = s.replaceAll("</p>", "<br>");
		
		// Each span's style attribute is checked by substring, so "color: red" must contain that
		// exact spacing. Closing tags are prepended, so they mirror the openings: style
		// "font-weight: bold; color: red;" around "hi" gives <b><font color="red">hi</font></b>.
		// The lazy groups pair an opening span with the nearest </span>.
		Pattern p3 = Pattern.compile("(<span style=\".*?\">)(.*?)(</span>)", Pattern.DOTALL);
		Matcher m3 = p3.matcher(s);
		while (m3.find()) {
			String found = m3.group(1);
			String starttags = "";
			String endtags = "";
			if (found.indexOf("font-weight") != -1) {
				starttags += "<b>";
				endtags = "</b>" + endtags;
			}
			if (found.indexOf("font-style") != -1) {
				starttags += "<i>";
				endtags = "</i>" + endtags;
			}
			if (found.indexOf("color: red") != -1) {
				starttags += "<font color=\"red\">";
				endtags = "</font>" + endtags;
			}
			if (found.indexOf("color: green") != -1) {
				starttags += "<font color=\"green\">";
				endtags = "</font>" + endtags;
			}
			if (found.indexOf("color: blue") != -1) {
				starttags += "<font color=\"blue\">";
				endtags = "</font>" + endtags;
			}
			if (found.indexOf("color: black") != -1) {
				starttags += "<font color=\"black\">";
				endtags = "</font>" + endtags;
			}
			// replaceFirst changes s, so the matcher is rebuilt on the new string. The replacement
			// contains no <span, so each pass removes one span and the loop stops when none are
			// left.
			s = m3.replaceFirst(starttags + "$2" + endtags);
			m3 = p3.matcher(s);
		}
		
		return s;
	}
	
	/**
	 * Turns Html.toHtml output into div/p/ul/span markup, in this order: add the wrapper prefix,
	 * collapse breaks, drop empty paragraphs, wrap bullet lines in ul/li, turn b/i/font runs into
	 * styled spans, then split the remaining breaks into paragraphs and close the wrapper.
	 */
	public static String textFromAndroidToiOS(String text) {
		String s = text;
		
		String startTags = "<div class=\"Empowered_Rich_Text_1\"><p>";
		String empoweredRichTextTag = "Empowered_Rich_Text_1";
		// The prefix is added only when the marker class is missing, but the closing </p></div> is
		// appended on every call.
		if (s.contains(empoweredRichTextTag) == false) {
			s = startTags + s;
		}
		
		// Triple breaks are replaced before double ones. For example, four breaks become two after
		// the first line and one after the second.
		s = s.replaceAll("<br><br><br>", "<br>");
		s = s.replaceAll("<br><br>", "<br>");
		s = s.replaceAll("<p dir=\"ltr\"></p>", "");
		s = s.replaceAll("<p></p>", "");
		
		// put li in bullet sections
		Pattern p1 = Pattern.compile("(&#8226;)(.*?)(\\n)", Pattern.DOTALL);
		// Matches a bullet entity up to the next newline character. The first pass only counts
		// matches, so the loop below can tell when it has reached the last bullet and close the
		// list there.
		Matcher m1 = p1.matcher(s);
		int count = 0;
		while (m1.find()) {
			count++;
		}
		m1 = p1.matcher(s);
		
		int currentSectionCount = 0;
		while (m1.find()) {
			currentSectionCount++;
			
			if (currentSectionCount == 1) {
				// Example: "&#8226; a\n&#8226; b\n" becomes "<ul><li> a</li>\n<li> b</li></ul>\n".
				// With one bullet, both <ul> and </ul> are added. The entity is consumed, so the
				// same line never matches again.
				s = m1.replaceFirst("<ul><li>$2</li>" + ((currentSectionCount==count)?"</ul>":"") + "$3");
			} else {
				// Bullets after the first get only <li>, and the last one also gets </ul>. Because
				// count covers the whole string, every bullet line falls inside one <ul>, whatever
				// lies between them.
				s = m1.replaceFirst("<li>$2</li>" + ((currentSectionCount==count)?"</ul>":"") + "$3");
			}
			
			// Rebuilt on the changed string; the handled line no longer holds the entity, so
			// find() restarts from the beginning and reaches the next bullet.
			m1 = p1.matcher(s);
		}

		// match spans
		Pattern p2 = Pattern.compile("((<b>|<i>|<font.*?>)+)(.*?)(<\\/b>|<\\/i>|<\\/font.*?>)+", Pattern.DOTALL);
		// Group 1 is the whole run of opening b/i/font tags, group 3 the shortest text, then one
		// or more closing tags. For example, <b><i>x</i></b> becomes <span style="font-weight:
		// bold;font-style: italic;">x</span>.
		Matcher m2 = p2.matcher(s);
		
		while (m2.find()) {
			
			String styles = "";
			if (m2.group(1).indexOf("<b>") != -1) {
				styles += "font-weight: bold;";
			}
			if (m2.group(1).indexOf("<i>") != -1) {
				styles += "font-style: italic;";
			}
			// Colors are recognized either by hex value or by name anywhere inside the opening
			// tags.
			if (m2.group(1).indexOf("#ff0000") != -1 || m2.group(1).indexOf("red") != -1) {
				styles += "color: red;";
			}
			if (m2.group(1).indexOf("#00ff00") != -1 || m2.group(1).indexOf("green") != -1) {
				styles += "color: green;";
			}
			if (m2.group(1).indexOf("#0000ff") != -1 || m2.group(1).indexOf("blue") != -1) {
				styles += "color: blue;";
			}
			if (m2.group(1).indexOf("#000000") != -1 || m2.group(1).indexOf("black") != -1) {
				styles += "color: black;";
			}
			
			// Same replace-and-rebuild pattern as the span loop above; the produced span holds no
			// b, i or font tag, so each pass consumes one run.
			s = m2.replaceFirst("<span style=\"" + styles + "\">$3</span>");
			m2 = p2.matcher(s);
		}
		
		// A break directly before </li> is dropped first so that a list item doesn't open an empty
		// paragraph. Every other break then closes one paragraph and opens the next: "a<br>b"
		// becomes "a</p><p>b", which is balanced by the prefix <p> and the appended </p>.
		s = s.replaceAll("<br></li>", "</li>");
		s = s.replaceAll("<br>", "</p><p>");
		
		s = s + "</p></div>";
		
		return s;
	}
	
    /**
     * Attaches the watcher that styles typed text and saves drafts; it runs once per construction.
     */
    private void initialize() {	
    	this.addTextChangedListener(new EPTextWatcher(this));
    }
	 
    public void setContext(Context context) {
		mContext = context;
	}
    
    public void setPropertyKey(String s) {
    	mPropertyKey = s;
    }
    
	/**
	 * Applies a button's effect. Bullets act on the caret's line whatever the selection is. Every
	 * other style needs a non-empty selection; with only a caret nothing happens here, and the
	 * watcher styles characters as they are typed.
	 */
	private void toggleStyle(int style) {
		
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		// Dragging a selection backwards gives a start after the end, so the two are swapped
		// before use as span bounds.
		if (selectionStart > selectionEnd){
			int temp = selectionEnd;
			selectionEnd = selectionStart;
			selectionStart = temp;
		}
		
		EPLog.v(TAG, "selectionStart=" + selectionStart + ",selectionEnd=" + selectionEnd);
		
		if (style == STYLE_BULLETLIST) {
			// Moving to the right and then the left edge of the layout line gives the line's end
			// offset in newSelectionStart and its start in newSelectionEnd. The caret is left at
			// the line start, where the bullet is checked or inserted.
			Selection.moveToRightEdge(getText(), getLayout());
			int newSelectionStart = getSelectionStart();
			Selection.moveToLeftEdge(getText(), getLayout());
			int newSelectionEnd = getSelectionStart();
			
			// A line of at least three characters is checked for a leading bullet and toggled: " •
			// abc" loses its first three characters and becomes "abc". A shorter line can't hold a
			// bullet, so one is always inserted. Either edit also runs the watcher.
			if (newSelectionStart - newSelectionEnd >= 3) {
				char[] str = new char[3];
				this.getText().getChars(getSelectionStart(), getSelectionStart()+3, str, 0);
				
				String res = new String(str);
				 
				if (res.equals(EPRichTextEditor.BULLET_STR)) {
					// it's a bullet 
					getText().delete(getSelectionStart(), getSelectionStart()+3);
				} else {
					getText().insert(getSelectionStart(), BULLET_STR);
				}
			} else {
				getText().insert(getSelectionStart(), BULLET_STR);
			}
			
			Selection.moveToRightEdge(getText(), getLayout());
			
		} else if (selectionEnd > selectionStart) {
	        // Removes every bold span that overlaps the selection, including any part that reaches
	        // outside it, and adds a new bold span only if none was found, so repeated clicks
	        // alternate.
	        Spannable s = getText();
	        
	        boolean exists = false;
	        switch (style) {
	            case STYLE_BOLD:
	                StyleSpan[] boldspans = s.getSpans(selectionStart, selectionEnd, StyleSpan.class);
	                
	                for (int i = 0; i < boldspans.length; i++) {
	                	StyleSpan span = boldspans[i];
	                    if (span.getStyle() == Typeface.BOLD) {
	                    	s.removeSpan(span);
	                    	exists = true;
	                    }
	                }
	                if (!exists) {
	                	// SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the span's end join it,
	                	// while text typed at its start stays outside.
	                	s.setSpan(new StyleSpan(Typeface.BOLD), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                }
	                // Restores the normalized selection after the span edits.
	                setSelection(selectionStart, selectionEnd);
	                break;
	            case STYLE_ITALIC:
	                StyleSpan[] italicspans = s.getSpans(selectionStart, selectionEnd, StyleSpan.class);
	                
	                for (int i = 0; i < italicspans.length; i++) {
	                    StyleSpan span = italicspans[i];
	                    if (span.getStyle() == Typeface.ITALIC) {
	                    	s.removeSpan(span);
	                    	exists = true;
	                    }
	                }
	                if (!exists) {
	                	s.setSpan(new StyleSpan(Typeface.ITALIC), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                }
	                setSelection(selectionStart, selectionEnd);
	                break;
	            // Every color span in the selection is removed, whatever its color. Then red is
	            // applied if btnRed's background is set, and black otherwise. The click handlers
	            // set the background before calling here, so this reads the new state.
	            case STYLE_REDCOLOR:
	            	ForegroundColorSpan[] redspans = s.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);
	                for (int i = 0; i < redspans.length; i++) {
	                	ForegroundColorSpan span = redspans[i];
	                    s.removeSpan(span);
	                }
	                
	                if (this.btnRed.getBackground() == null) {
	                	s.setSpan(new ForegroundColorSpan(Color.BLACK), selectionStart, selectionEnd, 0);
	                } else {
	                	s.setSpan(new ForegroundColorSpan(Color.RED), selectionStart, selectionEnd, 0);
	                }
	                
	                setSelection(selectionStart, selectionEnd);
	
	            	break;
	            // Black ignores button state: the selection always ends up black, whether the
	            // black button was turned on or off.
	            case STYLE_BLACKCOLOR:
	            	ForegroundColorSpan[] blackspans = s.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);
	                for (int i = 0; i < blackspans.length; i++) {
	                	ForegroundColorSpan span = blackspans[i];
	                    s.removeSpan(span);
	                }
	                
	                s.setSpan(new ForegroundColorSpan(Color.BLACK), selectionStart, selectionEnd, 0);
	                
	                setSelection(selectionStart, selectionEnd);
	
	            	break;
	            // Same as red: blue when btnBlue's background is set, otherwise black.
	            case STYLE_BLUECOLOR:
	            	ForegroundColorSpan[] bluespans = s.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);
	                for (int i = 0; i < bluespans.length; i++) {
	                	ForegroundColorSpan span = bluespans[i];
	                    s.removeSpan(span);
	                }
	                
	                if (this.btnBlue.getBackground() == null) {
	                	s.setSpan(new ForegroundColorSpan(Color.BLACK), selectionStart, selectionEnd, 0);
	                } else {
	                	s.setSpan(new ForegroundColorSpan(Color.BLUE), selectionStart, selectionEnd, 0);
	                }
	                
	                setSelection(selectionStart, selectionEnd);
	            	break;
	            // Same as red: green when btnGreen's background is set, otherwise black.
	            case STYLE_GREENCOLOR:
	            	ForegroundColorSpan[] greenspans = s.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);
	                for (int i = 0; i < greenspans.length; i++) {
	                	ForegroundColorSpan span = greenspans[i];
	                    s.removeSpan(span);
	                }
	                
	                if (this.btnGreen.getBackground() == null) {
	                	s.setSpan(new ForegroundColorSpan(Color.BLACK), selectionStart, selectionEnd, 0);
	                } else {
	                	s.setSpan(new ForegroundColorSpan(Color.GREEN), selectionStart, selectionEnd, 0);
	                }
	                
	                setSelection(selectionStart, selectionEnd);
	            	break;
	        }
		}
	}
	
	/**
	 * Works out whether bold or italic covers the caret or the selection. With a caret past
	 * position 0, it checks spans on the character before the caret. With a range, a span counts
	 * only if it covers the whole selection. BOLD_ITALIC sets both flags.
	 */
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		
		boolean boldExists = false;
		boolean italicsExists = false;
		boolean bulletListExists = false;
		if ((selStart > 0) && (selStart == selEnd)) {
			CharacterStyle[] bold = getText().getSpans(selStart - 1, selStart, CharacterStyle.class);
	        for (int i = 0; i < bold.length; i++) {
	        	if (bold[i] instanceof StyleSpan) {
	        		if ( ((StyleSpan)bold[i]).getStyle() == Typeface.BOLD) {
	        			boldExists = true;
					} else if (((StyleSpan)bold[i]).getStyle() == Typeface.ITALIC){
						italicsExists = true;
					} else if (((StyleSpan)bold[i]).getStyle() == Typeface.BOLD_ITALIC){
						italicsExists = true;
						boldExists = true;
					}
	        	}
	        }
		} else {
			CharacterStyle[] bold = getText().getSpans(selStart, selEnd, CharacterStyle.class);
	        for (int i = 0; i < bold.length; i++) {
	        	if (bold[i] instanceof StyleSpan) {
	        		if ( ((StyleSpan)bold[i]).getStyle() == Typeface.BOLD) {
	        			if ((this.getText().getSpanStart(bold[i]) <= selStart) && (this.getText().getSpanEnd(bold[i]) >= selEnd)) {
	        				boldExists = true;
	        			}
					} else if (((StyleSpan)bold[i]).getStyle() == Typeface.ITALIC){
						if ((this.getText().getSpanStart(bold[i]) <= selStart) && (this.getText().getSpanEnd(bold[i]) >= selEnd)) {
							italicsExists = true;
	        			}
					} else if (((StyleSpan)bold[i]).getStyle() == Typeface.BOLD_ITALIC){
						if ((this.getText().getSpanStart(bold[i]) <= selStart) && (this.getText().getSpanEnd(bold[i]) >= selEnd)) {
							italicsExists = true;
							boldExists = true;
	        			}
					}
	        	}
	        }
		}
		
		if (btnBold != null && boldExists) {
		}
		if (btnItalic != null && italicsExists) {
		}
		if (btnBulletList != null && bulletListExists) {
		}
	}
	
	/**
	 * The cast holds because an EditText's text is an Editable, which is a Spanned.
	 */
	public Spanned getSpannedText() {
		return (Spanned)getText();
	}
	/**
	 * Replacing the text this way also runs the watcher.
	 */
	public void setSpannedText(Spanned text) {
		setText(text);
	}
	public String getStringText() {
		return getText().toString();
	}
	public void setStringText(String text) {
		setText(text);
	}
	/**
	 * The input method's composing state is cleared before conversion. The result is raw
	 * Html.toHtml markup, without the conversion that saveDraft applies.
	 */
	public String getTextHTML() {
		String s = "";
		this.clearComposingText();
		// return text as string html
		s = Html.toHtml(getText());
		return s;
	}
    /**
     * The background is flipped before toggleStyle so the watcher sees the new state for following
     * typing. The border drawable means on, null means off.
     */
    public void setBoldButton(final Button b) {
    	btnBold = b;
    	btnBold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnBold.getBackground() == null) {
					btnBold.setBackground(getResources().getDrawable(R.drawable.border));
				} else {
					btnBold.setBackground(null);
				}
				
				toggleStyle(STYLE_BOLD);
			}
		});
    }
    
    public void setItalicButton(final Button b) {
    	btnItalic = b;
    	btnItalic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnItalic.getBackground() == null) {
					btnItalic.setBackground(getResources().getDrawable(R.drawable.border));
				} else {
					btnItalic.setBackground(null);
				}
				
				toggleStyle(STYLE_ITALIC);
			}
		});
    }
    
    /**
     * Besides adding or removing a bullet on the current line, this button's background makes the
     * watcher start each new line with a bullet while it is on.
     */
    public void setBulletListButton(final ImageButton b) {
    	btnBulletList = b;
    	btnBulletList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnBulletList.getBackground() == null) {
					btnBulletList.setBackground(getResources().getDrawable(R.drawable.border_bigger));
				} else {
					btnBulletList.setBackground(null);
				}
				
				toggleStyle(STYLE_BULLETLIST);
			}
		});
    }
    
    /**
     * Shows red marked as on and applies it. toggleStyle reads btnRed's background, which was just
     * set, so the selection turns red; btnRed must already be attached.
     */
    public void setRGBBButton(final ImageButton b) {
    	btnRGBB = b;
    	btnRGBB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRGBB.setVisibility(View.INVISIBLE);
				btnRed.setVisibility(View.VISIBLE);
				btnRed.setBackground(getResources().getDrawable(R.drawable.border_bigger));
				
				toggleStyle(STYLE_REDCOLOR);
			}
		});
    }

    /**
     * On large screens the four color buttons behave like a radio group: turning one on clears the
     * others, and clicking it again turns it off. On small screens each click hides this button
     * and advances to the next color in the cycle.
     */
    public void setRedButton(final ImageButton b) {
    	btnRed = b;
    	btnRed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EPHelper.deviceHasLargeScreen()) {
					if (btnRed.getBackground() == null) {
						btnRed.setBackground(getResources().getDrawable(R.drawable.border_bigger));
						
						if (btnBlack != null) {
							btnBlack.setBackground(null);
						}
						
						if (btnBlue != null) {
							btnBlue.setBackground(null);
						}
						
						if (btnGreen != null) {
							btnGreen.setBackground(null);
						}
					} else {
						btnRed.setBackground(null);
					}
					
					// Clicking red while it is on clears the background, so toggleStyle paints the
					// selection black rather than removing its color.
					toggleStyle(STYLE_REDCOLOR);
				} else {
					// little screen, let's switch out this button for the next
					btnRed.setBackground(null);
					// The background is cleared before hiding, so the hidden button no longer
					// counts as on for the watcher.
					btnRed.setVisibility(View.INVISIBLE);
					btnGreen.setVisibility(View.VISIBLE);
					btnGreen.setBackground(getResources().getDrawable(R.drawable.border_bigger));
					
					toggleStyle(STYLE_GREENCOLOR);
				}
			}
		});
    }
    
    /**
     * Same scheme as red; on small screens it advances to blue.
     */
    public void setGreenButton(final ImageButton b) {
    	btnGreen = b;
    	btnGreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EPHelper.deviceHasLargeScreen()) {
					if (btnGreen.getBackground() == null) {
						btnGreen.setBackground(getResources().getDrawable(R.drawable.border_bigger));
						
						if (btnBlack != null) {
							btnBlack.setBackground(null);
						}
						
						if (btnBlue != null) {
							btnBlue.setBackground(null);
						}
						
						if (btnRed != null) {
							btnRed.setBackground(null);
						}
					} else {
						btnGreen.setBackground(null);
					}
					
					toggleStyle(STYLE_GREENCOLOR);
				} else {
					// little screen, let's switch out this button for the next
					btnGreen.setBackground(null);
					btnGreen.setVisibility(View.INVISIBLE);
					btnBlue.setVisibility(View.VISIBLE);
					btnBlue.setBackground(getResources().getDrawable(R.drawable.border_bigger));
					
					toggleStyle(STYLE_BLUECOLOR);
				}
			}
		});
    }
    
    /**
     * Same scheme as red; on small screens it advances to black.
     */
    public void setBlueButton(final ImageButton b) {
    	btnBlue = b;
    	btnBlue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EPHelper.deviceHasLargeScreen()) {
					if (btnBlue.getBackground() == null) {
						btnBlue.setBackground(getResources().getDrawable(R.drawable.border_bigger));
						
						if (btnBlack != null) {
							btnBlack.setBackground(null);
						}
						
						if (btnRed != null) {
							btnRed.setBackground(null);
						}

						if (btnGreen != null) {
							btnGreen.setBackground(null);
						}
					} else {
						btnBlue.setBackground(null);
					}
					
					toggleStyle(STYLE_BLUECOLOR);
				} else {
					// little screen, let's switch out this button for the next
					btnBlue.setBackground(null);
					btnBlue.setVisibility(View.INVISIBLE);
					btnBlack.setVisibility(View.VISIBLE);
					btnBlack.setBackground(getResources().getDrawable(R.drawable.border_bigger));
					
					toggleStyle(STYLE_BLACKCOLOR);
				}
			}
		});
    }
    
    /**
     * Same radio scheme as red. On small screens the cycle returns to RGBB, which is shown without
     * a border, so no color button is left on.
     */
    public void setBlackButton(final ImageButton b) {
    	btnBlack = b;
    	btnBlack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EPHelper.deviceHasLargeScreen()) {
					if (btnBlack.getBackground() == null) {
						btnBlack.setBackground(getResources().getDrawable(R.drawable.border_bigger));
						
						if (btnRed != null) {
							btnRed.setBackground(null);
						}
						
						if (btnBlue != null) {
							btnBlue.setBackground(null);
						}
						
						if (btnGreen != null) {
							btnGreen.setBackground(null);
						}
					} else {
						btnBlack.setBackground(null);
					}
					
					// STYLE_BLACKCOLOR always paints black, so turning black off here still leaves
					// the selection black.
					toggleStyle(STYLE_BLACKCOLOR);
				} else {
					// little screen, let's switch out this button for the next
					btnBlack.setBackground(null);
					btnBlack.setVisibility(View.INVISIBLE);
					btnRGBB.setVisibility(View.VISIBLE);
					
					// Leaves the selection black while the cycle restarts.
					toggleStyle(STYLE_BLACKCOLOR);
				}
			}
		});
    }
    
    /**
     * Converts the Html.toHtml string into the div/p markup and hands it to the fragment.
     */
    public void saveDraft(Context context, String s) {
    	String ss = EPRichTextEditor.textFromAndroidToiOS(s);
    	
    	_fragment.saveDraftMessage(ss);
    }
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	
        }
        // The event is left to the default handling before the input method.
        return super.onKeyPreIme(keyCode, event);
    }

	/**
	 * Runs after every change to the text. onTextChanged fires before afterTextChanged, so
	 * mTextAdded always describes the current edit.
	 */
	private class EPTextWatcher implements TextWatcher {

		private EditText mEditText;
		private boolean mTextAdded;
		
		public EPTextWatcher(EditText e) {
			mEditText = e;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The position is -1 when there is no selection and is clamped to 0. At position 0
			// nothing happens and no draft is saved.
			int position = Selection.getSelectionStart(EPRichTextEditor.this.getText());
			
			if (position < 0) {
				position = 0;
			}
			
			if (position > 0) {
				// This moves the real caret to the start of its layout line. If the start equals
				// position, the caret sits after a newline or at a wrapped line's start. The caret
				// is put back at 665 or 671.
				Selection.moveToLeftEdge(s, mEditText.getLayout());
				int positionOfCurrentLineStart = Selection.getSelectionStart(EPRichTextEditor.this.getText());
				
				if (positionOfCurrentLineStart == position) {
					// it's the first char on the line, if bullets are on, we should be starting a bullet list
					if (mTextAdded && (btnBulletList != null) && (btnBulletList.getBackground() != null)) {
						Selection.moveToLeftEdge(s, mEditText.getLayout());
						// Inserting here runs this watcher again before the next line. The caret
						// is then placed after the bullet: after Enter at the end of "ab" the
						// caret is at 3, the bullet fills 3–5, and the caret moves to 6.
						s.insert(mEditText.getSelectionStart(), BULLET_STR);
						Selection.setSelection(s, position+3);
					}
					
					// A caret at a line start gets no span work, but the draft is still saved.
					saveDraft(mContext, Html.toHtml(s));
				} else {
					// we're somewhere in the middle of the line, let's apply current styles
					Selection.setSelection(s, position);
					if (!mTextAdded) {
						// nothing was typed, so no existing character takes or loses a style
						saveDraft(mContext, Html.toHtml(s));
						return;
					}
				
					// Only spans that cover the character just typed, position-1 to position, are
					// found. An EXCLUSIVE_INCLUSIVE span that ended at the caret has already grown
					// over that character.
					CharacterStyle[] previousCharStyles = s.getSpans(position-1, position, CharacterStyle.class);
					
					// If several spans of one kind cover the character, the last one found is
					// used.
					StyleSpan previousCharBoldSpan = null;
					StyleSpan previousCharItalicSpan = null;
					ForegroundColorSpan previousCharForegroundColorSpan = null;
					
					for (int a = 0; a < previousCharStyles.length; a++) {
						if (previousCharStyles[a] instanceof StyleSpan) {
							if ( ((StyleSpan)previousCharStyles[a]).getStyle() == android.graphics.Typeface.BOLD) {
								previousCharBoldSpan = (StyleSpan)previousCharStyles[a];
							} else if ((((StyleSpan)previousCharStyles[a]).getStyle() == android.graphics.Typeface.ITALIC)) {
								previousCharItalicSpan = (StyleSpan)previousCharStyles[a];
							}
						} else if (previousCharStyles[a] instanceof ForegroundColorSpan) {
							previousCharForegroundColorSpan = (ForegroundColorSpan)(previousCharStyles[a]);
						}
					}
					
					// When bold is on and the character is plain, a one-character span is added
					// that later typing extends. When bold is off and the character is bold, the
					// old span is split around it. For example, a span 2–10 grows to 2–11 after a
					// character is typed at 4; position 5 then gives spans 2–4 and 5–11.
					if ((btnBold != null)) {
						if (btnBold.getBackground() != null && previousCharBoldSpan == null) {
							s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), position-1, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else if ((btnBold.getBackground() == null) && (previousCharBoldSpan != null)) {
							
							// unbold from position-1 to whatever  
							int oldBoldSpanStart = s.getSpanStart(previousCharBoldSpan);
							int oldBoldSpanEnd = s.getSpanEnd(previousCharBoldSpan);
							
							s.removeSpan(previousCharBoldSpan);
							if (oldBoldSpanStart <= position-1) {
								s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), oldBoldSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
							if (oldBoldSpanEnd > position) {
								s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), position, oldBoldSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
						}
					}
					// Same on/off and split scheme as bold, for italic.
					if ((btnItalic != null) && (btnItalic != null) && (btnItalic.getBackground() != null) && (previousCharItalicSpan == null)) {
						s.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), position-1, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if ((btnItalic != null) && (btnItalic != null) && (btnItalic.getBackground() == null) && (previousCharItalicSpan != null)) {
						// unitalic from position-1 to whatever 
						int oldItalicSpanStart = s.getSpanStart(previousCharItalicSpan);
						int oldItalicSpanEnd = s.getSpanEnd(previousCharItalicSpan);
						
						s.removeSpan(previousCharItalicSpan);
						if (oldItalicSpanStart <= position-1) {
							s.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), oldItalicSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldItalicSpanEnd > position) {
							s.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), position, oldItalicSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}
					
					// a color is turned on while the previous char has another color
					if ((btnBlue != null) && (btnBlue.getBackground() != null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() != Color.BLUE)) {
						// blue is turned on now, recolor from position-1 onward
						
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(previousCharForegroundColorSpan.getForegroundColor()), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position-1) {
							s.setSpan(new ForegroundColorSpan(Color.BLUE), position-1, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnRed != null) && (btnRed.getBackground() != null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() != Color.RED)) {
						// Same cut as the blue branch, with red as the new color. The order of
						// these branches decides which color wins if more than one button is on.
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(previousCharForegroundColorSpan.getForegroundColor()), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position-1) {
							s.setSpan(new ForegroundColorSpan(Color.RED), position-1, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnGreen != null) && (btnGreen.getBackground() != null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() != Color.GREEN)) {
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(previousCharForegroundColorSpan.getForegroundColor()), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position-1) {
							s.setSpan(new ForegroundColorSpan(Color.GREEN), position-1, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnBlack != null) && (btnBlack.getBackground() != null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() != Color.BLACK)) {
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(previousCharForegroundColorSpan.getForegroundColor()), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position-1) {
							s.setSpan(new ForegroundColorSpan(Color.BLACK), position-1, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} 
					
					// all the RED area
					else if ((btnRed != null) && (btnRed.getBackground() != null) && (previousCharForegroundColorSpan == null)) {
						// A plain character gets red while red is on. When red is off and the
						// character is red, the red span is split around it and the character is
						// left uncolored. When red is on and the character is already red, nothing
						// is needed, because the earlier branch takes every other color.
						s.setSpan(new ForegroundColorSpan(Color.RED), position-1, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if ((btnRed != null) && (btnRed.getBackground() == null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() == Color.RED)) {
						// unred from position-1 to whatever - red is turned off now
	
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(Color.RED), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position) {
							s.setSpan(new ForegroundColorSpan(Color.RED), position, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnRed != null) && (btnRed.getBackground() != null) && (previousCharForegroundColorSpan != null)) {
				
					} 
					
					// BLUE AREA
					else if ((btnBlue != null) && (btnBlue.getBackground() != null) && (previousCharForegroundColorSpan == null)) {
						// Same three cases as red, for blue.
						s.setSpan(new ForegroundColorSpan(Color.BLUE), position-1, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if ((btnBlue != null) && (btnBlue.getBackground() == null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() == Color.BLUE)) {
						// unblue from position-1 to whatever - blue is turned off now
						
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(Color.BLUE), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position) {
							s.setSpan(new ForegroundColorSpan(Color.BLUE), position, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnBlue != null) && (btnBlue.getBackground() != null) && (previousCharForegroundColorSpan != null)) {
				
					} 
					
					// GREEN AREA
					else if ((btnGreen != null) && (btnGreen.getBackground() != null) && (previousCharForegroundColorSpan == null)) {
						// Same three cases as red, for green.
						s.setSpan(new ForegroundColorSpan(Color.GREEN), position-1, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if ((btnGreen != null) && (btnGreen.getBackground() == null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() == Color.GREEN)) {
						// ungreen from position-1 to whatever - green is turned off now
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(Color.GREEN), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position) {
							s.setSpan(new ForegroundColorSpan(Color.GREEN), position, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnGreen != null) && (btnGreen.getBackground() != null) && (previousCharForegroundColorSpan != null)) {
				
					} 
					
					else if ((btnBlack != null) && (btnBlack.getBackground() != null) && (previousCharForegroundColorSpan == null)) {
						// Same three cases as red, for black.
						s.setSpan(new ForegroundColorSpan(Color.BLACK), position-1, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if ((btnBlack != null) && (btnBlack.getBackground() == null) && (previousCharForegroundColorSpan != null)
							&& (previousCharForegroundColorSpan.getForegroundColor() == Color.BLACK)) {
						// unblack from position-1 to whatever - black is turned off now
						int oldBlueSpanStart = s.getSpanStart(previousCharForegroundColorSpan);
						int oldBlueSpanEnd = s.getSpanEnd(previousCharForegroundColorSpan);
						
						s.removeSpan(previousCharForegroundColorSpan);
						if (oldBlueSpanStart <= position-1) {
							s.setSpan(new ForegroundColorSpan(Color.BLACK), oldBlueSpanStart, position-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						if (oldBlueSpanEnd > position) {
							s.setSpan(new ForegroundColorSpan(Color.BLACK), position, oldBlueSpanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else if ((btnBlack != null) && (btnBlack.getBackground() != null) && (previousCharForegroundColorSpan != null)) {
				
					} 
					
					// Saved after the span changes, so the draft includes the styling just
					// applied.
					saveDraft(mContext, Html.toHtml(s));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Only logs; the watcher's work is done in the other two callbacks.
			EPLog.v(TAG, "beforeTextChanged");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			EPLog.v(TAG, "onTextChanged");
			// True only when the edit added more characters than it removed. Typing one character
			// (before 0, count 1) gives true, backspace gives false, and replacing "teh" with
			// "the" (3 and 3) gives false.
			mTextAdded = count > before;
		}
		
	}
}
