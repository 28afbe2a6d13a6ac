/*
 * Runs script "system" commands chosen by request.method and writes any answer into
 * request.result. Each branch first passes the argument array with its minimum and maximum count
 * to ArgValidator.validate. Device details come from system properties and the controller, and
 * file work goes through AppController.instance.settings. An unknown method name sets the result
 * to null. dialnumber rewrites the request into an openpage call and hands it to the "apploader"
 * service.
 */
package unnamed;

import java.util.Vector;

public class SystemCommandHandler implements CommandHandler {
   
  public final void handleCommand( CacheNode request, AppController controller ) {
    String path = request.method;
    if( path.equals( "sendtobackground" ) ) {
      ArgValidator.validate( request.options, 0, 0, request );
      controller.hideDisplay();
    } else if( path.equals( "bringtoforeground" ) ) {
      ArgValidator.validate( request.options, 0, 0, request );
      controller.canShowDisplay = true;
      controller.showMain();
    } else if( path.equals( "isinforeground" ) ) {
      ArgValidator.validate( request.options, 0, 0, request );
      request.result = controller.isDisplayShown() ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
    } else {
      String value;
      if( path.equals( "fileexists" ) ) {
        ArgValidator.validate( request.options, 1, 1, request );
        // fileexists resolves the argument with Resources.getPath only, whereas deletefile also
        // runs Resources.normalizePath on it first.
        value = Resources.getPath(request.options[ 0 ].toString());
        if( !AppController.instance.settings.exists( value ) ) {
          request.result = ScriptVariant.FALSE_VALUE;
        } else {
          request.result = ScriptVariant.TRUE_VALUE;
        }
      } else if( path.equals( "getappproperty" ) ) {
        ArgValidator.validate( request.options, 1, 3, request );
        int length = request.options.length;
        String property;
        // The second argument is a fallback, used when the property is null or empty and that
        // argument was given; e.g. ("Foo", "x") with Foo unset gives "x".
        if( ( ( property = controller.getProperty( request.options[ 0 ].toString() ) ) == null || property.length() == 0 ) && length > 1 ) {
          property = request.options[ 1 ].toString();
        }
        request.result = new ScriptVariant( property );
      } else if( path.equals( "setappproperty" ) ) {
        ArgValidator.validate( request.options, 2, 3, request );
        // Stores the second argument's bytes, using the platform default charset, under the key
        // given as the first argument; no result is set.
        controller.writeStore( request.options[ 0 ].toString(), request.options[ 1 ].toString().getBytes() );
      } else if( path.equals( "getdiskfreespace" ) ) {
        ArgValidator.validate( request.options, 0, 1, request );
        // The drive defaults to "C" when no argument is passed.
        value = "C";
        if( request.options.length == 1 ) {
          value = request.options[ 0 ].toString();
        }

        long freeSpace;
        // -1 from Resources.getFreeSpace passes through unchanged; any other value is divided by
        // 1000 and truncated to int, e.g. 2,500,999 gives 2500.
        if( ( freeSpace = Resources.getFreeSpace( value ) ) == -1L ) {
          request.result = new ScriptVariant( -1 );
        } else {
          request.result = new ScriptVariant( (int)( freeSpace / 1000L ) );
        }

      } else {
        if( path.equals( "getimei" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          // An empty IMEI gives a ScriptVariant built with no arguments and ends the call early.
          if( controller.imei.equals( "" ) ) {
            request.result = new ScriptVariant();
            return;
          }

          request.result = new ScriptVariant( controller.imei );
        } else if( path.equals( "getcountrycode" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          value = System.getProperty( "microedition.locale" );
          String countryCode;
          // The country code is taken from the microedition.locale property, and a locale with no
          // usable country part yields UNDEFINED_VALUE.
          if( ( countryCode = getCountryCode( value ) ) == null ) {
            request.result = ScriptVariant.UNDEFINED_VALUE;
            return;
          }

          request.result = new ScriptVariant( countryCode );
        } else if( path.equals( "getlanguagecode" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          value = System.getProperty( "microedition.locale" );
          request.result = new ScriptVariant( getLanguageCode( value ) );
        } else if( path.equals( "deletefile" ) ) {
          ArgValidator.validate( request.options, 1, 1, request );
          boolean deleted = AppController.instance.settings.delete( Resources.getPath( Resources.normalizePath( request.options[ 0 ].toString() ) ) );
          request.result = new ScriptVariant( deleted );
        } else if( path.equals( "deletedir" ) ) {
          ArgValidator.validate( request.options, 1, 1, request );
          // Unlike deletefile, the directory argument goes to settings without being resolved
          // through Resources.
          boolean deleted = AppController.instance.settings.deleteDirectory( request.options[ 0 ].toString() );
          request.result = new ScriptVariant( deleted );
        } else if( path.equals( "listfiles" ) ) {
          ArgValidator.validate( request.options, 2, 4, request );
          request.result = listFiles( request.options );
        } else if( path.equals( "getsystemproperty" ) ) {
          ArgValidator.validate( request.options, 1, 1, request );
          if( request.options.length >= 1 ) {
            request.result = new ScriptVariant( System.getProperty( request.options[ 0 ].toString() ) );
          } else {
            System.out.println( "Error: getsystemproperty takes one attribute!" );
          }
        } else if( path.equals( "getindicatorstate" ) ) {
          ArgValidator.validate( request.options, 0, 1, request );
          // getindicatorstate always answers 0, and getsignalstrength and getbatterystatus always
          // answer -1, whatever argument they get.
          request.result = new ScriptVariant( 0 );
        } else if( path.equals( "getnetworkid" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          // The network id and, further down, the MCC are read from vendor-specific system
          // properties; a missing property gives a ScriptVariant built with no arguments.
          value = System.getProperty( "com.sonyericsson.net.mnc" );
          if( value != null ) {
            request.result = new ScriptVariant( value );
          } else {
            request.result = new ScriptVariant();
          }
        } else if( path.equals( "getnetworktype" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          value = System.getProperty( "com.sonyericsson.net.rat" );
          // The radio type property is mapped to a number by getNetworkTypeCode, and a missing
          // property gives 0.
          request.result = new ScriptVariant( getNetworkTypeCode( value ) );
        } else if( path.equals( "getmcc" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          value = System.getProperty( "com.sonyericsson.net.mcc" );
          if( value != null ) {
            request.result = new ScriptVariant( value );
          } else {
            request.result = new ScriptVariant();
          }
        } else if( path.equals( "getsignalstrength" ) ) {
          ArgValidator.validate( request.options, 0, 1, request );
          request.result = new ScriptVariant( -1 );
        } else if( path.equals( "getbatterystatus" ) ) {
          ArgValidator.validate( request.options, 0, 1, request );
          request.result = new ScriptVariant( -1 );
        } else if( path.equals( "gettimemillis" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          // Only the milliseconds within the current second are returned, 0 to 999; gettime below
          // gives whole seconds since the epoch, truncated to int.
          request.result = new ScriptVariant( (int)( System.currentTimeMillis() % 1000L ) );
        } else if( path.equals( "gettime" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          request.result = new ScriptVariant( (int)( System.currentTimeMillis() / 1000L ) );
        } else if( path.equals( "movefile" ) ) {
          ArgValidator.validate( request.options, 2, 2, request );
          request.result = new ScriptVariant( AppController.instance.settings.renameFile( request.options[ 0 ].toString(), request.options[ 1 ].toString() ) );
        } else if( path.equals( "copyfile" ) ) {
          ArgValidator.validate( request.options, 2, 2, request );
          request.result = new ScriptVariant( AppController.instance.settings.copyFile( request.options[ 0 ].toString(), request.options[ 1 ].toString() ) );
        } else if( path.equals( "getdeviceplatform" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          request.result = new ScriptVariant( "MIDP" );
        } else if( path.equals( "isflightmode" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          request.result = new ScriptVariant( false );
        } else if( path.equals( "isroaming" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          request.result = isRoaming() ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
        } else if( path.equals( "issilentmode" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          request.result = new ScriptVariant( false );
        } else if( path.equals( "getbuildversion" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          // The build version is the MIDlet-Version application property.
          request.result = new ScriptVariant( controller.getProperty( "MIDlet-Version" ) );
        } else if( path.equals( "getoperatorcode" ) ) {
          ArgValidator.validate( request.options, 0, 0, request );
          request.result = ScriptVariant.UNDEFINED_VALUE;
        } else if( path.equals( "dialnumber" ) ) {
          ArgValidator.validate( request.options, 1, 2, request );
          CommandHandler loader;
          // With no "apploader" service registered, the result is null and nothing is dialled.
          if( ( loader = controller.lookupService( "apploader" ) ) == null ) {
            request.result = null;
          } else {
            // Dialling is delegated to the app loader as an "openpage" with a tel: URI
            request.method = "openpage";
            // Only the first argument survives the rewrite; e.g. dialnumber("12345", x) becomes
            // openpage("tel:12345").
            String number = request.options[ 0 ].toString();
            request.options = new ScriptVariant[ 1 ];
            request.options[ 0 ] = new ScriptVariant( new StringBuffer().append( "tel:" ).append( number ).toString() );
            loader.handleCommand( request, controller );
          }
        } else {
          request.result = null;
        }
      }
    }
  }

  public final void dispose() {}

  /**
   * Reads the home-network flag from a vendor-specific system property and converts it with
   * ScriptVariant.fromString and toBoolean. A missing property counts as not roaming; only a
   * present value that converts to false reports roaming.
   */
  public static boolean isRoaming() {
    String rString;
    if( ( rString = System.getProperty( "com.sonyericsson.net.isonhomeplmn" ) ) == null ) {
      return false;
    }
    if( !ScriptVariant.fromString( rString ).toBoolean() ) {
      return true;
    }

    return false;
  }
  
  /**
   * Arguments are positional: base directory, pathname, a flag converted through ScriptVariant,
   * and a count that is parsed with Integer.parseInt and raised by one. A non-numeric count makes
   * Integer.parseInt throw NumberFormatException. The result array has two slots per listed entry.
   */
  private static ScriptVariant listFiles( ScriptVariant[] args ) {
    boolean status = false;
    String baseDir = "";
    String pathname = "";
    int expected = 0;
    for( int index = 0; index < args.length; index++ ) {
      switch( index ) {
        case 0:
          baseDir = args[ index ].toString();
          break;
        case 1:
          pathname = args[ index ].toString();
          break;
        case 2:
          status = ScriptVariant.fromString( args[ index ].toString() ).toBoolean();
          break;
        case 3:
          expected = Integer.parseInt( args[ index ].toString() );
          expected++;
          break;
      }
    }
    Vector entries;
    // Each entry fills two slots: the file name and its directory part
    ScriptVariant result = ScriptVariant.newArray( ( entries = AppController.instance.settings.listFiles( baseDir, pathname, status, expected ) ).size() << 1 );
    for( int index = 0; index < result.intValue; index += 2 ) {
      String entry;
      // Character 47 is '/'; "a/b/c.txt" fills its pair with "c.txt" and "a/b/", while an entry
      // with no slash fills both slots with the whole entry.
      if( ( entry = ( String )entries.elementAt( index >> 1 ) ).lastIndexOf( 47 ) != -1 ) {
        String name = entry.substring( entry.lastIndexOf( 47 ) + 1 );
        String directory = entry.substring(0, entry.lastIndexOf( 47 ) + 1);
        result.putAt( new ScriptVariant( index ), new ScriptVariant( name ));
        result.putAt( new ScriptVariant( index + 1 ), new ScriptVariant( directory ));
      } else {
        result.putAt( new ScriptVariant( index), new ScriptVariant( entry ));
        result.putAt( new ScriptVariant( index + 1 ), new ScriptVariant( entry ));
      }
    }

    return result;
  }

  /**
   * Returns the text after the first '-', or after the first '_' if there is no '-'; e.g. "en-US"
   * gives "US". Null input, no separator, or nothing after it (as in "en-") gives null.
   */
  public static String getCountryCode( String str ) {
    String code = null;
    if( str != null ) {
      int index;
      if( ( index = str.indexOf( "-" ) ) == -1 ) {
        index = str.indexOf( "_" );
      }

      if( index != -1 && str.length() > index + 1 ) {
        code = str.substring( index + 1 );
      }
    }

    return code;
  }

  /**
   * Returns the first two characters, e.g. "en-US" gives "en"; null or one-character input gives
   * an empty string.
   */
  public static String getLanguageCode( String str ) {
    String code = "";
    if( str != null && str.length() > 1 ) {
      code = str.substring( 0, 2 );
    }

    return code;
  }

  /**
   * Maps a radio type name to a number, e.g. "EDGE" gives 3; null and any name not listed give 0.
   */
  private static int getNetworkTypeCode( String networkType ) {
    if( networkType == null ) {
      return 0;
    } else if( networkType.equals( "GPRS" ) ) {
      return 2;
    } else if( networkType.equals( "EDGE" ) ) {
      return 3;
    } else if( networkType.equals( "UMTS" ) ) {
      return 4;
    } else if( networkType.equals( "HDSPA" ) ) {
      return 5;
    } else if( networkType.equals( "WCDMA" ) ) {
      return 6;
    } else {
      return 0;
    }
  }
}
