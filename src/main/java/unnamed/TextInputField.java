/*
 * Holds a single-line text field in a StringBuffer and edits it from phone keypad keys with
 * multi-tap letter entry. Keys flow from handleKey to handleKeyInput and on to the insert, replace
 * and backspace helpers. A letter still being cycled is tracked by multiTapIndex and is committed
 * by moving the cursor, pressing another key, or tick after an idle pause; tick also drives the
 * cursor blink. Painting rebuilds the shown text, masking it for passwords, and measures the
 * cursor, scrolls, then draws the cursor or highlight. Attributes arrive through trySetAttribute,
 * background images are filled in by onMessage, and edits and clicks fire the stored commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextInputField extends Label implements MessageListener {
  /**
   * Indexed by inputType: 0 is plain text, 1 is shown masked by getDisplayText, and 2 is numeric,
   * which setText parses and the type attribute pairs with alphaMode off.
   */
  private static final String[] inputTypes = new String[] { "text", "password", "number" };
  private StringBuffer textBuffer;
  private Image bgImage;
  private Image selectedBgImage;
  /**
   * These locks guard the two image fields, which loadImage and onMessage can both assign.
   */
  private Object bgImageLock;
  private Object selectedBgImageLock;
  private String bgImagePath;
  private String selectedBgImagePath;
  private int maxChars;
  private int inputType;
  private boolean alphaMode;
  private boolean upperCase;
  private int cursorPos;
  /**
   * Set by the cursorlocation attribute. When true, the cursor moves past a newly inserted
   * multi-tap character, so that character sits at cursorPos - 1; when false, it sits at cursorPos
   * until committed.
   */
  private boolean cursorAfter;
  /**
   * Counts from 0 to 12 and wraps; the cursor is drawn for values below 6.
   */
  private int cursorBlinkTick;
  /**
   * Counts ticks since the last resetBlink; reaching 12 commits a pending multi-tap character.
   */
  private int idleTicks;
  /**
   * 1-based position in the current keyChars row of the pending character, or 0 when none is
   * pending.
   */
  private int multiTapIndex;
  private NamedCommand onChangeAction;
  private boolean highlightLetter;
  /**
   * lastKey and keyHeld drop further typing presses until the key is released; keyRepeating marks
   * the single replay that tick makes for a held key.
   */
  private int lastKey;
  private boolean keyHeld;
  private boolean keyRepeating;
  /**
   * Row n lists the characters that key n cycles through in alpha mode, ending with the digit
   * itself; e.g. pressing 7 five times steps through p, q, r, s, 7.
   */
  private static final char[][] keyChars = new char[][]{
    {'+', '0'}, {'.', ',', '?', '!', '1'}, {'a', 'b', 'c', '2'},
    {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'},
    {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'},
    {'w', 'x', 'y', 'z', '9'}
  };
  /**
   * Pixel width of the text in front of the cursor, recomputed by getDisplayText on every paint.
   */
  private int cursorOffset;
  /**
   * Horizontal pixel shift that paintContent adjusts to keep the cursor inside the field.
   */
  private int scrollOffset;

  /**
   * A new field is plain text in lowercase alpha mode with at most 20 characters and an empty
   * buffer; resetBlink makes the cursor visible at once.
   */
  public TextInputField() {
    this.maxChars = 20;
    this.cursorAfter = false;
    this.highlightLetter = false;
    this.bgImage = null;
    this.selectedBgImage = null;
    this.bgImagePath = null;
    this.selectedBgImagePath = null;
    this.bgImageLock = new Object();
    this.selectedBgImageLock = new Object();
    this.textBuffer = new StringBuffer();
    this.flags |= 2;
    this.flags |= 16;
    this.flags |= 32;
    this.borderColor = 3355443;
    this.multiTapIndex = 0;
    this.upperCase = false;
    this.alphaMode = true;
    this.inputType = 0;
    this.lastKey = 0;
    this.keyHeld = false;
    this.keyRepeating = false;
    this.scrollOffset = 0;
    this.resetBlink();
    this.fireEvent((byte)1, null);
  }

  /**
   * With flag bit 8 set, the first available of selected image, selected colour, image and colour
   * is used; without it, only image and then colour. A colour of -1 counts as unset, and images
   * are tiled over the full width and height.
   */
  public final void paintBackground( Graphics graphics, int x, int y ) {
    if( ( this.flags & 8 ) != 0 ) {
      if( this.selectedBgImage != null ) {
        SkComponent.drawTiledImage( graphics, this.selectedBgImage, x, y, this.width, this.height );
        return;
      }

      if( this.selectedBgColor != -1 ) {
        super.paintBackground( graphics, x, y );
        return;
      }

      if( this.bgImage != null ) {
        SkComponent.drawTiledImage( graphics, this.bgImage, x, y, this.width, this.height );
        return;
      }

      if( this.bgColor != -1 ) {
        super.paintBackground( graphics, x, y );
      }
    } else if( this.bgImage != null ) {
      SkComponent.drawTiledImage( graphics, this.bgImage, x, y, this.width, this.height );
    } else if( this.bgColor != -1 ) {
      super.paintBackground( graphics, x, y );
    }

  }

  public final void paintContent( Graphics graphics, int x, int y ) {
    // Fields narrower than 5 pixels draw nothing at all, background included.
    if( this.width < 5 ) {
      System.err.println( "Input field not drawn as width is < 5" );
    } else {
      this.paintBackground( graphics, x, y );
      Font style;
      (style = this.style).color = this.labelColor;
      // This must run before the cursor is painted, because it clamps cursorPos and updates
      // cursorOffset.
      String content = this.getDisplayText();
      int xOffset;
      if( ( this.flags & 8 ) != 0 ) {
        // Scroll horizontally so the cursor stays inside the field
        if( ( xOffset = x + this.cursorOffset + this.scrollOffset ) > this.width - style.margin ) {
          this.scrollOffset += this.width - style.margin - xOffset;
        } else if( xOffset < 2 ) {
          this.scrollOffset += 2 - xOffset;
        }

        x += this.scrollOffset;
      }

      style.drawString( graphics, content, x + 2, y + 1, 0 );
      // The cursor shows for the first 6 of every 13 blink ticks, and only with flag bit 8 set;
      // otherwise a pending multi-tap character is still highlighted when highlightletter is on.
      if( this.cursorBlinkTick < 6 && ( this.flags & 8 ) != 0 ) {
        this.paintCursor( graphics, x, y );
      } else if( this.highlightLetter && this.multiTapIndex != 0 && this.textBuffer.length() > 0 ) {
        this.paintHighlight( graphics, x, y );
      }

    }
  }

  /**
   * Draws a one-pixel vertical line at cursorOffset spanning the font height, or a highlight block
   * when highlightletter is on.
   */
  private void paintCursor( Graphics graphics, int x, int y ) {
    graphics.setColor( this.labelColor );
    if( !this.highlightLetter ) {
      graphics.drawLine( x + this.cursorOffset + 1, y + 1, x + this.cursorOffset + 1, y + this.style.height + 1 );
    } else {
      this.paintHighlight( graphics, x, y );
    }
  }

  /**
   * With a pending multi-tap character, fills a box as wide as that character and redraws it in
   * bgColor so it appears inverted; with none, the box is 1 pixel wide. The box ends at the cursor
   * when cursorAfter is true and starts at it otherwise.
   */
  private void paintHighlight( Graphics graphics, int x, int y ) {
    graphics.setColor( this.labelColor );
    boolean paintChar = false;
    char[] chars = new char[1];
    int charWidth = 1;
    if( this.multiTapIndex != 0 && this.textBuffer.length() > 0 ) {
      if( this.cursorAfter ) {
        chars[ 0 ] = this.textBuffer.charAt( this.cursorPos - 1 );
      } else {
        chars[ 0 ] = this.textBuffer.charAt( this.cursorPos );
      }
      charWidth = this.style.stringWidth( new String(chars));
      paintChar = true;
    }

    if( this.cursorAfter ) {
      graphics.fillRect( x + this.cursorOffset + 2 - charWidth, y + 1, charWidth, this.style.height + 1 );
    } else {
      graphics.fillRect( x + this.cursorOffset + 2, y + 1, charWidth, this.style.height + 1 );
    }

    if( paintChar ) {
      this.style.color = this.bgColor;
      if( this.cursorAfter ) {
        this.style.drawString( graphics, new String(chars), x + this.cursorOffset + 2 - charWidth, y + 1, 0 );
      } else {
        this.style.drawString( graphics, new String(chars), x + this.cursorOffset + 1, y + 1, 0 );
      }

      // The style is shared with the main text drawing, so its colour is put back.
      this.style.color = this.labelColor;
    }

  }

  /**
   * In password mode every character becomes '*' except the pending one; e.g. "abc" with a pending
   * 'c' and cursorAfter true shows "**c".
   */
  private String getDisplayText() {
    String text;
    if( this.inputType == 1 ) {
      int length;
      char[] chars = new char[ length = this.textBuffer.length() ];

      int i;
      for( i = 0; i < length; ++i ) {
        chars[ i ] = '*';
      }

      // The character still being entered by multi-tap stays visible
      if( this.multiTapIndex > 0 ) {
        int index = this.cursorAfter ? this.cursorPos - 1 : this.cursorPos;
        chars[ index ] = this.textBuffer.charAt( index );
      }

      text = new String(chars);
    } else {
      text = this.textBuffer.toString();
    }

    // Keeps cursorPos within the shown text before the part in front of it is measured.
    if( this.cursorPos > text.length() ) {
      this.cursorPos = text.length();
    }

    this.cursorOffset = this.style.stringWidth( text.substring( 0, this.cursorPos ));

    return text;
  }

  /**
   * Navigation keys go to fireNavigation first; if it declines, left and right move the cursor
   * while up and down give up focus in that direction. Any other key is typed only once per press,
   * until onKeyReleased clears keyHeld. Returns true for every key.
   */
  public final synchronized boolean handleKey( int keyCode ) {
    switch( keyCode ) {
      case -5:
        this.notifyClick();
        break;
      case -4:
        if( !this.fireNavigation( SkComponent.NAV_RIGHT ) ) {
          this.moveCursorRight();
        }
        break;
      case -3:
        if( !this.fireNavigation( SkComponent.NAV_LEFT ) ) {
          this.moveCursorLeft();
        }
        break;
      case -2:
        if( !this.fireNavigation( SkComponent.NAV_DOWN ) ) {
          super.setFocus( false, SkComponent.NAV_DOWN );
        }
        break;
      case -1:
        if( !this.fireNavigation( SkComponent.NAV_UP ) ) {
          super.setFocus( false, SkComponent.NAV_UP );
        }
        break;
      default:
        if( !this.keyHeld ) {
          this.handleKeyInput( keyCode );
          this.lastKey = keyCode;
          this.keyHeld = true;
        }
    }

    return true;
  }

  public final void onKeyRepeated( int key ) {}

  /**
   * Releasing a key other than lastKey leaves keyHeld set, so the newer held key still blocks
   * typing.
   */
  public final void onKeyReleased( int key ) {
    if( this.lastKey == key ) {
      this.keyHeld = false;
    }

    this.keyRepeating = false;
  }

  /**
   * Moving commits a pending multi-tap character where it stands by clearing multiTapIndex, then
   * steps right unless already at the end of the text.
   */
  private void moveCursorRight() {
    if( this.multiTapIndex > 0 ) {
      this.multiTapIndex = 0;
    }

    if( this.cursorPos < this.textBuffer.length() ) {
      ++this.cursorPos;
    }

    this.resetBlink();
  }

  /**
   * Same as moveCursorRight but steps left, stopping at 0.
   */
  private void moveCursorLeft() {
    if( this.multiTapIndex > 0 ) {
      this.multiTapIndex = 0;
    }

    if( this.cursorPos > 0 ) {
      --this.cursorPos;
    }

    this.resetBlink();
  }

  /**
   * Used for direct digits in numeric mode and for the space key: inserts at the cursor, or
   * appends at the end, then moves past the new character.
   */
  private void insertChar( char ch ) {
    char c = ch;
    if( this.upperCase ) {
      c = Character.toUpperCase( ch );
    }

    if( this.cursorPos < this.textBuffer.length() ) {
      this.textBuffer.insert( this.cursorPos, c );
    } else {
      this.textBuffer.append( c );
    }

    ++this.cursorPos;
    this.resetBlink();
    this.notifyChange();
  }

  /**
   * Inserts the first character of a multi-tap sequence without moving the cursor, so later
   * presses of the same key can overwrite it through replaceChar.
   */
  private void insertCharKeepCursor( char uppercase ) {
    if( this.upperCase ) {
      uppercase = Character.toUpperCase( uppercase );
    }

    if( this.cursorPos < this.textBuffer.length() ) {
      this.textBuffer.insert( this.cursorPos, uppercase );
    } else {
      this.textBuffer.append( uppercase );
    }

    this.resetBlink();
    this.notifyChange();
  }

  /**
   * Overwrites the pending character, found at cursorPos - 1 when cursorAfter is set and at
   * cursorPos otherwise.
   */
  private void replaceChar( char uppercase ) {
    if( this.upperCase ) {
      uppercase = Character.toUpperCase( uppercase );
    }

    if( this.cursorAfter ) {
      this.textBuffer.setCharAt( this.cursorPos - 1, uppercase );
    } else {
      this.textBuffer.setCharAt( this.cursorPos, uppercase );
    }

    this.resetBlink();
    this.notifyChange();
  }

  /**
   * Restarting both counters shows the cursor at once and restarts the idle commit timer; flag bit
   * 1 and event 121 then go out for this component.
   */
  private void resetBlink() {
    this.cursorBlinkTick = 0;
    this.idleTicks = 0;
    this.flags |= 1;
    this.fireEvent( (byte)121, this );
  }

  /**
   * Input is cut to maxChars first. The numeric type keeps only Integer.parseInt's result, so
   * "12ab" becomes "0". Neither resetBlink nor notifyChange runs here, so onchange does not fire
   * for values set this way.
   */
  private void setText( String text ) {
    int y;
    if( text.length() > this.maxChars ) {
      text = text.substring( 0, this.maxChars );
    }

    if( this.inputType == 2 ) {
      try {
        y = Integer.parseInt( text );
      } catch( NumberFormatException e ) {
        y = 0;
      }

      this.textBuffer.setLength( 0 );
      this.textBuffer.append( String.valueOf( y ) );
    } else {
      this.textBuffer.setLength( 0 );
      this.textBuffer.append( text );
    }

    // The length of the cut input is used, which can exceed the buffer after numeric parsing, e.g.
    // "007" stored as "7" with cursorPos 3; getDisplayText clamps it.
    this.cursorPos = text.length();
  }

  /**
   * Each attribute handled here returns true, and any other name goes to Label. A maxchars value
   * that throws NumberFormatException keeps the old limit, and an unrecognised type falls back to
   * plain text.
   */
  public final boolean trySetAttribute( String name, ScriptVariant value ) {
    if( name.equals( "value" ) ) {
      this.setText( value.toString() );
      return true;
    } else if( name.equals( "maxchars" ) ) {
      try {
        this.maxChars = value.toInt();
      } catch( NumberFormatException e ) {
        ;
      }

      return true;
    } else if( name.equals( "type" ) ) {
      if( inputTypes[ 1 ].equals( value.toString() ) ) {
        this.inputType = 1;
        this.alphaMode = true;
      } else if( inputTypes[ 2 ].equals( value.toString() ) ) {
        this.inputType = 2;
        this.alphaMode = false;
      } else {
        this.inputType = 0;
        this.alphaMode = true;
      }

      return true;
    } else if( "onchange".equals( name ) ) {
      this.content = value.toString();
      // The onchange command gets this field as its last argument, while onclick below passes
      // null.
      this.onChangeAction = new NamedCommand( this.name, 4, 0, ArgValidator.parse(this.content), this.content, this );
      return true;
    } else if( "isalphamode".equals( name ) ) {
      // The numeric type keeps alpha mode off, so isalphamode is ignored for it.
      if( this.inputType != 2 ) {
        this.alphaMode = value.toBoolean();
      }

      return true;
    } else if( "onclick".equals( name ) ) {
      this.content = value.toString();
      this.onClick = new NamedCommand( this.name, 4, 0, ArgValidator.parse(this.content), this.content, null );
      return true;
    } else if( name.equals( "bgimage" ) ) {
      this.loadImage( value.toString(), false );
      return true;
    } else if( name.equals( "selectedbgimage" ) ) {
      this.loadImage( value.toString(), true );
      return true;
    } else if( name.equals( "cursorlocation" ) ) {
      if( value.toString().equals( "after" ) ) {
        this.cursorAfter = true;
      } else {
        this.cursorAfter = false;
      }

      return true;
    } else if( name.equals( "highlightletter" ) ) {
      if( value.toBoolean() ) {
        this.highlightLetter = true;
      } else {
        this.highlightLetter = false;
      }

      return true;
    } else if( name.equals( "cyclekey" ) ) {
      value.toBoolean();
      return true;
    } else {
      return super.trySetAttribute( name, value );
    }
  }

  /**
   * type reads back the inputTypes name, so an unrecognised value set earlier reads back as
   * "text".
   */
  public final ScriptVariant tryGetAttribute( String name ) {
    if( name.equals( "value" ) ) {
      return new ScriptVariant( this.textBuffer.toString() );
    } else if( "isalphamode".equals( name ) ) {
      return new ScriptVariant( this.alphaMode );
    } else if( name.equals( "maxchars" ) ) {
      return new ScriptVariant( this.maxChars );
    } else {
      return name.equals( "type" ) ? new ScriptVariant( inputTypes[ this.inputType ] ) : super.tryGetAttribute( name );
    }
  }

  public final String getTagName() {
    return "Input";
  }

  /**
   * The path is stored first so that onMessage can match a later delivery. The image returned now
   * is kept only if the slot is still empty, while onMessage replaces it outright. A null src
   * changes nothing.
   */
  private void loadImage( String src, boolean backgroundImage ) {
    if( src != null ) {
      if( !backgroundImage ) {
        this.bgImagePath = src;
        synchronized( this.bgImageLock ) {
          Image image = AppController.instance.settings.loadImage( src, this, 1 );
          if( this.bgImage == null ) {
            this.bgImage = image;
          }
        }
      } else {
        this.selectedBgImagePath = src;
        Image image = AppController.instance.settings.loadImage( this.selectedBgImagePath, this, 1 );
        synchronized( this.selectedBgImageLock ) {
          if( this.selectedBgImage == null ) {
            this.selectedBgImage = image;
          }
        }
      }
    }
  }

  /**
   * Runs under the same lock as handleKey. A repaint is requested when the counter reaches 6,
   * hiding the cursor, and when it passes 12 and wraps to 0, showing it again.
   */
  public final synchronized boolean tick( long tpf ) {
    ++this.cursorBlinkTick;
    ++this.idleTicks;
    if( this.cursorBlinkTick > 12 ) {
      this.cursorBlinkTick = 0;
      this.flags |= 1;
      this.fireEvent( (byte)121, this );
    } else if( this.cursorBlinkTick == 6 ) {
      this.flags |= 1;
      this.fireEvent( (byte)121, this );
    }

    // After a pause the pending multi-tap character is committed
    if( this.idleTicks == 12 ) {
      this.idleTicks = 0;
      if( this.multiTapIndex > 0 ) {
        this.resetBlink();
        // If the key is still held, it is replayed once with keyRepeating set, so handleKeyInput
        // overwrites the pending letter with the key's digit; keyHeld is cleared around the call
        // so that handleKey accepts it. E.g. holding 2 after 'a' appears leaves '2'.
        if( this.keyHeld && !this.keyRepeating ) {
          this.keyRepeating = true;
          this.keyHeld = false;
          this.handleKey( this.lastKey );
          this.keyHeld = true;
        }

        // Commits the character by stepping past it when the cursor had stayed in front of it.
        if( !this.cursorAfter ) {
          ++this.cursorPos;
        }

        this.multiTapIndex = 0;
      }
    }

    return super.tick( tpf );
  }

  /**
   * Message type 3 delivers an image for a path, which replaces whichever background was requested
   * under that path and triggers a repaint; both slots are checked, so one path can fill both.
   * Other types are ignored.
   */
  public final void onMessage( byte type, String path, Object obj ) {
    Image image;
    switch( type ) {
      case 3:
        image = (Image)obj;
        synchronized( this.bgImageLock ) {
          if( path.equals( this.bgImagePath ) ) {
            this.bgImage = image;
            this.fireEvent( (byte)121, this );
          }
        }

        synchronized( this.selectedBgImageLock ) {
          if( path.equals( this.selectedBgImagePath ) ) {
            this.selectedBgImage = image;
            this.fireEvent( (byte)121, this );
          }

          return;
        }
      default:
    }
  }
  /**
   * With no pending character, removes the one before the cursor. With one pending, removes that
   * character and ends the sequence: at cursorPos - 1 when cursorAfter is set, at cursorPos
   * otherwise. Nothing happens when cursorPos is 0.
   */
  private void backspace() {
    if( this.cursorPos > 0 ) {
      if( this.multiTapIndex == 0 ) {
        --this.cursorPos;
      } else {
        if( this.cursorAfter ) {
          --this.cursorPos;
        }

        this.multiTapIndex = 0;
      }

      this.textBuffer.deleteCharAt( this.cursorPos );
      this.resetBlink();
      this.notifyChange();
    }
  }

  /**
   * In alpha mode, digit codes 48 to 57 ('0' to '9') cycle through keyChars, '#' (35) commits any
   * pending character and inserts a space, '*' (42) toggles upper case, and -8 deletes. In numeric
   * mode only digits, inserted directly while below maxChars, and -8 have any effect.
   */
  private void handleKeyInput( int keyCode ) {
    int startsNew;
    boolean hasRoom;
    if( this.alphaMode ) {
      int canType;
      // Typing is allowed below maxChars, or at the limit only to cycle the pending character with
      // the same key, and a blocked key still commits any pending one. E.g. maxChars 3 holding
      // "ab" plus a pending 'c': pressing 2 again turns 'c' into '2', while pressing 3 commits and
      // adds nothing.
      if( ( canType = ( ( hasRoom = this.textBuffer.length() < this.maxChars ) || this.multiTapIndex != 0 && this.lastKey == keyCode ) ? 1 : 0) == 0 && this.multiTapIndex != 0 ) {
        this.multiTapIndex = 0;
        if( !this.cursorAfter ) {
          ++this.cursorPos;
        }
      }

      if( keyCode >= 48 && keyCode <= 57 && canType != 0 ) {
        int keyIndex = keyCode - 48;
        // A different digit key first commits the character the previous key left pending.
        if( this.lastKey != keyCode && this.multiTapIndex > 0 ) {
          this.multiTapIndex = 0;
          if( !this.cursorAfter ) {
            ++this.cursorPos;
          }
        }

        startsNew = this.multiTapIndex == 0 ? 1 : 0;
        ++this.multiTapIndex;
        // A position past the end of the row wraps to 1; e.g. pressing key 2 five times gives a,
        // b, c, 2 and then a again.
        if( this.multiTapIndex > keyChars[ keyIndex ].length ) {
          this.multiTapIndex = 1;
        }

        char uppercase = (char)keyCode;
        // A replay from tick enters the key's digit itself, since (char)keyCode maps code 50 to
        // '2', instead of the next letter.
        if( !this.keyRepeating ) {
          uppercase = keyChars[ keyIndex ][ this.multiTapIndex - 1 ];
        }

        if( startsNew == 0 ) {
          this.replaceChar( uppercase );
        } else {
          this.insertCharKeepCursor( uppercase );
          // With cursorAfter set, the cursor moves past the new pending character straight away,
          // so replaceChar then finds it at cursorPos - 1.
          if( this.cursorAfter ) {
            ++this.cursorPos;
          }
        }
      } else if( keyCode == 35 && canType != 0 ) {
        if( this.multiTapIndex != 0 ) {
          this.multiTapIndex = 0;
          if( !this.cursorAfter ) {
            ++this.cursorPos;
          }
        }

        this.insertChar( (char)32 );
      } else if( keyCode == 42 ) {
        // Only characters entered after the toggle are affected, including those from replaceChar;
        // existing text keeps its case.
        this.toggleUpperCase();
      } else if( keyCode == -8 ) {
        this.backspace();
      }
    } else {
      hasRoom = this.textBuffer.length() < this.maxChars;
      startsNew = keyCode >= 48 && keyCode <= 57 && hasRoom ? 1 : 0;
      if( startsNew != 0 ) {
        this.insertChar( (char)keyCode );
      } else if( keyCode == -8 ) {
        this.backspace();
      }
    }
  }

  private void toggleUpperCase() {
    this.upperCase = !this.upperCase;
  }

  /**
   * Lets scripts call backspace, cursorleft and cursorright; any other method goes to Label.
   */
  public final void callMethod( CacheNode skmlNode ) {
    if( "backspace".equals( skmlNode.method ) ) {
      this.backspace();
    } else if( "cursorleft".equals( skmlNode.method ) ) {
      this.moveCursorLeft();
    } else if( "cursorright".equals( skmlNode.method ) ) {
      this.moveCursorRight();
    } else {
      super.callMethod( skmlNode );
    }

  }

  /**
   * Called after each edit; fires event 118 with the onchange command when one has been set.
   */
  private void notifyChange() {
    if( this.onChangeAction != null ) {
      this.fireEvent( (byte)118, this.onChangeAction );
    }

  }

  /**
   * Reached from the key with code -5; fires event 118 with the onclick command when one has been
   * set.
   */
  private void notifyClick() {
    if( this.onClick != null ) {
      this.fireEvent( (byte)118, this.onClick );
    }

  }
}
