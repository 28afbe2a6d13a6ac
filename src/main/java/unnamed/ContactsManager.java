/*
 * Serves script commands for reading the device contact list through the JSR 75 PIM API. "init"
 * records an optional search value and field name, opens the contact list read-only and keeps an
 * enumeration of its items, narrowed by a template contact when a search value is given.
 * "retrievenext" then drains that shared enumeration a batch at a time into script arrays of
 * property maps, so "init" must run first; before it, an empty array comes back. "selectcontact"
 * hands the choice to a content handler through AppLoader.invokeRegistry and reports the picked
 * value later to a script function. dispose closes the list.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.ResponseListener;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Implementation of CommandHandler to handle AppController methods from ContactsManager
 * (JSR 75).
 * Supports contact list access.
 *
 */
public class ContactsManager implements CommandHandler {

    // Input params
    private String searchValue = null;
    /**
     * Names the field used for the search: openContactList maps it to a PIM field for the template
     * contact, and fetchContacts reads the property with the same key for its prefix check, so the
     * two sets of key strings must stay in step.
     */
    private String fieldName = null;
    // Fetched values
    private Enumeration contactItems = null;

    // The contact list
    private ContactList contactList;

    /**
     * All state is set by the "init" command, not here.
     */
    public ContactsManager() {
    }

    /**
     * Unknown methods leave a null result; host is final because the anonymous response listener
     * below captures it.
     */
    public final void handleCommand( CacheNode command, final AppController host ) {
        // Each init resets both search inputs, so no filter from an earlier call survives; for
        // example init() lists every contact, while init("Sm") filters on the family name by "Sm".
        if ( "init".equals( command.method ) ) {
            // Checks optional search parameters
            ArgValidator.validate( command.options, 0, 2, command );
            // A null search value means no filtering in either openContactList or fetchContacts.
            searchValue = null;
            // The field defaults to the family name when only a search value is given.
            fieldName = "familyname";
            // The first option is the search text.
            if ( command.options.length > 0 ) {
                searchValue = command.options[0].toString();
            }
            // The second option overrides the field name, for example "mobilephone" or
            // "workemail".
            if ( command.options.length > 1 ) {
                fieldName = command.options[1].toString();
            }
            // Only PIMException is turned into a script error here; any other exception from
            // opening the list goes up unchanged.
            try {
                // Opens the contact list
                openContactList();
            } catch ( PIMException ex ) {
                // Exception, throws error
                String errorStr = new StringBuffer().
                    append( "contactsmanager." ).
                    append( command.method ).
                    append( " method could not be executed. Error: " ).
                    append( ex.getMessage() ).
                    toString();
                // The message carries the method name and the PIM message, for example
                // "contactsmanager.init method could not be executed. Error: " followed by the
                // exception text.
                throw new DetailedException( new ErrorInfo( errorStr,
                                                            "",
                                                            3 ) );
            }
        } else if ( "retrievenext".equals( command.method ) ) {
            // Checks the number of contacts to fetch
            ArgValidator.validate( command.options, 1, 1, command );
            // Returns the contacts array
            int count = command.options[0].toInt();
            // The enumeration is kept between calls, so each call picks up where the last one
            // stopped: calling retrievenext(10) twice yields the first ten matching contacts, then
            // the next ten.
            command.result = fetchContacts( count );
        } else if ( "selectcontact".equals( command.method ) ) {
            // Checks optional search parameters
            ArgValidator.validate( command.options, 1, 1, command );
            // Shows selection dialog
            if ( command.options.length > 0 ) {
                // The option is used as the name of the script function that receives the result,
                // not as search text; it is kept in the listener's search field and passed to
                // callFunction.
                final String searchText = command.options[0].toString();
                // Invokes registry
                AppLoader.invokeRegistry( null,
                                          "select",
                                          "searchoptions:",
                                          null,
                                          host,
                                          new ResponseListener() {
                                              // Input parameters
                                              private String search;
                                              // The instance initializer copies the captured
                                              // finals into fields, because the response can
                                              // arrive after handleCommand has returned.
                                              private AppController controller;

                                              {
                                                  search = searchText;
                                                  controller = host;
                                              }

                                              // The response callback
                                              public final void invocationResponseNotify( Registry registry ) {
                                                  // Fetches the invocation
                                                  Invocation invocation = registry.getResponse( false );
                                                  // invokeRegistry asks for a response when a listener
                                                  // is given, so the reply lands here. OK delivers a
                                                  // value, CANCELLED or ERROR deliver undefined, and
                                                  // any other status delivers nothing.
                                                  int status;
                                                  // Updates current status
                                                  if ( ( status = invocation.getStatus() ) == Invocation.OK ) {
                                                      // The selected value
                                                      String value;
                                                      // Gets arguments from response
                                                      String[] args = invocation.getArgs();
                                                      // Only when the first argument is "accept_event" is
                                                      // the second argument taken as the chosen value; any
                                                      // other first argument gives the callback undefined.
                                                      if ( !"accept_event".equals( args[0] ) ) {
                                                          // Selected option wasn't a valid one
                                                          deliver( ScriptVariant.UNDEFINED_VALUE );
                                                          // Nothing else to do here
                                                          return;
                                                      }
                                                      // It was an accepted event
                                                      value = args[1];
                                                      // Sets the result
                                                      deliver( new ScriptVariant( value ) );
                                                  } else if ( status == Invocation.CANCELLED || status == Invocation.ERROR ) {
                                                      // A cancelled or failed selection still calls the
                                                      // callback, so the script is told that nothing was
                                                      // chosen.
                                                      deliver( ScriptVariant.UNDEFINED_VALUE );
                                                  }
                                              }

                                              // The callback runs only when its name is set and
                                              // the page renderer reports such a function;
                                              // otherwise the result is dropped without notice.
                                              // The value goes in as the single parameter.
                                              private void deliver( ScriptVariant content ) {
                                                  // Delivers the results
                                                  if ( null != search ) {
                                                      if ( controller.pageRenderer.hasFunction( search ) ) {
                                                          ScriptVariant[] params = { content };
                                                          controller.pageRenderer.callFunction( search, params );
                                                      }
                                                  }
                                              }
                                          } );
                // Result is set by internal listener
                return;
            }
        } else {
            // Not recognized
            command.result = null;
        }
    }

    /** Opens the contact list. */
    private void openContactList() throws PIMException {
        // Closes the list that an earlier init opened, then opens for reading
        if ( contactList != null ) {
            // Closing the list from an earlier init first keeps repeated init calls from leaving
            // lists open.
            contactList.close();
        }
        // Read-only access is enough, since contacts are only read and matched here.
        contactList = ( ContactList ) PIM.getInstance().openPIMList( PIM.CONTACT_LIST,
                                                                     PIM.READ_ONLY );
        // Constructs an empty contact with the search criteria
        PIMItem contact = contactList.createContact();
        // For multiple string fields
        String[] structuredField = new String[ ( ( PIMList ) contactList ).stringArraySize( Contact.NAME ) ];
        // Resets the enumeration
        contactItems = null;
        // Adds a field to search by it
        if ( null != searchValue ) {
            // The template is a fresh contact with one field set to the search value, and
            // items(template) returns the matches. Name parts share the NAME string array sized by
            // the list, with only the chosen slot filled. Each branch adds the field only if the
            // list supports it.
            if ( fieldName.equals( "additionalname" ) ) {
                // Middle name
                if ( ( ( PIMList ) contactList ).isSupportedArrayElement( Contact.NAME,
                                                                          Contact.NAME_OTHER ) ) {
                    // NAME_OTHER is an index into the array sized by
                    // stringArraySize(Contact.NAME), so only that element of the template name is
                    // set.
                    structuredField[Contact.NAME_OTHER] = searchValue;
                    contact.addStringArray( Contact.NAME,
                                            PIMItem.ATTR_NONE,
                                            structuredField );
                }
            } else if ( fieldName.equals( "familyname" ) ) {
                // Last name
                if ( ( ( PIMList ) contactList ).isSupportedArrayElement( Contact.NAME,
                                                                          Contact.NAME_FAMILY ) ) {
                    // Same pattern as the branches above, filling only the family-name slot.
                    structuredField[Contact.NAME_FAMILY] = searchValue;
                    contact.addStringArray( Contact.NAME,
                                            PIMItem.ATTR_NONE,
                                            structuredField );
                }
            } else if ( fieldName.equals( "faxphone" ) ) {
                // Phone searches set the attribute to pick the kind of number, here ATTR_FAX.
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.TEL ) ) {
                    contact.addString( Contact.TEL,
                                       Contact.ATTR_FAX,
                                       searchValue );
                }
            } else if ( fieldName.equals( "homeemail" ) ) {
                // Emails use the same pattern, with ATTR_HOME to pick the kind.
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.EMAIL ) ) {
                    contact.addString( Contact.EMAIL,
                                       Contact.ATTR_HOME,
                                       searchValue );
                }
            } else if ( fieldName.equals( "homephone" ) ) {
                // Home, mobile, other and work phones differ from the fax branch only in the
                // attribute passed.
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.TEL ) ) {
                    contact.addString( Contact.TEL,
                                       Contact.ATTR_HOME,
                                       searchValue );
                }
            } else if ( fieldName.equals( "mobilephone" ) ) {
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.TEL ) ) {
                    contact.addString( Contact.TEL,
                                       Contact.ATTR_MOBILE,
                                       searchValue );
                }
            } else if ( fieldName.equals( "name" ) ) {
                // First name
                if ( ( ( PIMList ) contactList ).isSupportedArrayElement( Contact.NAME,
                                                                          Contact.NAME_GIVEN ) ) {
                    // The given-name slot answers to the field name "name", which matches the
                    // property key written in fetchContacts.
                    structuredField[Contact.NAME_GIVEN] = searchValue;
                    contact.addStringArray( Contact.NAME,
                                            PIMItem.ATTR_NONE,
                                            structuredField );
                }
            } else if ( fieldName.equals( "organization" ) ) {
                // Organization is a plain string field, so addString is used instead of a name
                // array.
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.ORG ) ) {
                    contact.addString( Contact.ORG,
                                       PIMItem.ATTR_NONE,
                                       searchValue );
                }
            } else if ( fieldName.equals( "otheremail" ) ) {
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.EMAIL ) ) {
                    contact.addString( Contact.EMAIL,
                                       Contact.ATTR_OTHER,
                                       searchValue );
                }
            } else if ( fieldName.equals( "otherphone" ) ) {
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.TEL ) ) {
                    contact.addString( Contact.TEL,
                                       Contact.ATTR_OTHER,
                                       searchValue );
                }
            } else if ( fieldName.equals( "suffixname" ) ) {
                // Suffix name
                if ( ( ( PIMList ) contactList ).isSupportedArrayElement( Contact.NAME,
                                                                          Contact.NAME_SUFFIX ) ) {
                    // The suffix slot answers to "suffixname".
                    structuredField[Contact.NAME_SUFFIX] = searchValue;
                    contact.addStringArray( Contact.NAME,
                                            PIMItem.ATTR_NONE,
                                            structuredField );
                }
            } else if ( fieldName.equals( "title" ) ) {
                // Prefix name
                if ( ( ( PIMList ) contactList ).isSupportedArrayElement( Contact.NAME,
                                                                          Contact.NAME_PREFIX ) ) {
                    // The prefix slot answers to the field name "title".
                    structuredField[Contact.NAME_PREFIX] = searchValue;
                    contact.addStringArray( Contact.NAME,
                                            PIMItem.ATTR_NONE,
                                            structuredField );
                }
            } else if ( fieldName.equals( "workemail" ) ) {
                // Work email passes ATTR_WORK.
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.EMAIL ) ) {
                    contact.addString( Contact.EMAIL,
                                       Contact.ATTR_WORK,
                                       searchValue );
                }
            } else if ( fieldName.equals( "workphone" ) ) {
                // The last known field; any other name falls to the branch below, which returns
                // with contactItems still null, so retrievenext gives an empty array.
                if ( ( ( PIMList ) contactList ).isSupportedField( Contact.TEL ) ) {
                    contact.addString( Contact.TEL,
                                       Contact.ATTR_WORK,
                                       searchValue );
                }
            } else {
                // Invalid field. Returns empty array
                return;
            }
            // Searches all matching contacts
            contactItems = ( ( PIMList ) contactList ).items( contact );
        } else {
            // No filtering criteria
            contactItems = ( ( PIMList ) contactList ).items();
        }
    }

    /** Fetches a certain number of contacts from the enumeration. */
    public final ScriptVariant fetchContacts( int capacity ) {
        // The result starts as an empty script array and grows by index.
        ScriptVariant rc = ScriptVariant.newArray( 0 );
        Contact contact = null;
        String[] structuredField = null;
        String field = null;
        // position counts only the contacts stored, so it serves as both the next array index and
        // the batch limit.
        int position = 0;
        // Checks if already initialized
        if ( null == contactItems ) {
            // Returns empty result
            return rc;
        }
        // Gets described list of contacts
        while ( contactItems.hasMoreElements() && position < capacity ) {
            // Gets next contact
            contact = ( Contact ) contactItems.nextElement();
            // Extracts data from contact instance
            PropertyMap contactProperties = new PropertyMap();
            // Checks name field for required contents
            if ( contact.countValues( Contact.NAME ) != 0 ) {
                // Gets the array for the first index
                structuredField = contact.getStringArray( Contact.NAME,
                                                          0 );
                // Checks if name was retrieved
                if ( null != structuredField ) {
                    // Checks each name field
                    if ( null != structuredField[Contact.NAME_GIVEN] ) {
                        // The property keys match the field names that openContactList accepts, so
                        // the prefix filter below can look up fieldName directly. Only the first
                        // NAME value of a contact is read.
                        contactProperties.setAttribute( "name",
                                                        new ScriptVariant( structuredField[Contact.NAME_GIVEN] ) );
                    }
                    if ( null != structuredField[Contact.NAME_FAMILY] ) {
                        contactProperties.setAttribute( "familyname",
                                                        new ScriptVariant( structuredField[Contact.NAME_FAMILY] ) );
                    }
                    if ( null != structuredField[Contact.NAME_SUFFIX] ) {
                        contactProperties.setAttribute( "suffixname",
                                                        new ScriptVariant( structuredField[Contact.NAME_SUFFIX] ) );
                    }
                    if ( null != structuredField[Contact.NAME_OTHER] ) {
                        contactProperties.setAttribute( "additionalname",
                                                        new ScriptVariant( structuredField[Contact.NAME_OTHER] ) );
                    }
                    if ( null != structuredField[Contact.NAME_PREFIX] ) {
                        contactProperties.setAttribute( "title",
                                                        new ScriptVariant( structuredField[Contact.NAME_PREFIX] ) );
                    }
                }
            }
            // Adds organization
            if ( ( ( PIMList ) contactList ).isSupportedField( Contact.ORG ) ) {
                // Read the organization name from the contact
                if ( contact.countValues( Contact.ORG ) != 0 ) {
                    // Only the first organization value is kept.
                    field = contact.getString( Contact.ORG,
                                               0 );
                    if ( null != field ) {
                        contactProperties.setAttribute( "organization",
                                                        new ScriptVariant( field ) );
                    }
                }
            }
            // Check phone numbers to add to properties
            if ( ( ( PIMList ) contactList ).isSupportedField( Contact.TEL ) ) {
                // Iterates all number of this type
                for ( int i = 0,
                          total = contact.countValues( Contact.TEL ); i < total; ++i ) {
                    // Checks subtypes
                    if ( ( contact.getAttributes( Contact.TEL, i ) & Contact.ATTR_WORK ) != 0 ) {
                        // Work phone
                        if ( null != ( field = contact.getString( Contact.TEL, i ) ) ) {
                            // Phone attributes are tried in order: work, home, mobile, other or
                            // none, then fax, and the first match wins. A number with ATTR_WORK
                            // and ATTR_FAX is stored as "workphone". A later number of the same
                            // kind overwrites an earlier one, so only the last survives.
                            contactProperties.setAttribute( "workphone",
                                                            new ScriptVariant( field ) );
                        }
                    } else if ( ( contact.getAttributes( Contact.TEL, i ) & Contact.ATTR_HOME ) != 0 ) {
                        // Home phone
                        if ( null != ( field = contact.getString( Contact.TEL, i ) ) ) {
                            contactProperties.setAttribute( "homephone",
                                                            new ScriptVariant( field ) );
                        }
                    } else if ( ( contact.getAttributes( Contact.TEL, i ) & Contact.ATTR_MOBILE ) != 0 ) {
                        // Mobile phone
                        if ( null != ( field = contact.getString( Contact.TEL, i ) ) ) {
                            contactProperties.setAttribute( "mobilephone",
                                                            new ScriptVariant( field ) );
                        }
                    } else if ( ( contact.getAttributes( Contact.TEL, i ) & Contact.ATTR_OTHER ) != 0 ||
                                contact.getAttributes( Contact.TEL, i ) == 0 ) {
                        // Other phone
                        if ( null != ( field = contact.getString( Contact.TEL, i ) ) ) {
                            // A number with no attributes at all counts as "otherphone". A
                            // fax-only number fails this test and reaches the fax branch.
                            contactProperties.setAttribute( "otherphone",
                                                            new ScriptVariant( field ) );
                        }
                    } else if ( ( contact.getAttributes( Contact.TEL, i ) & Contact.ATTR_FAX ) != 0 ) {
                        // Fax phone
                        if ( null != ( field = contact.getString( Contact.TEL, i ) ) ) {
                            contactProperties.setAttribute( "faxphone",
                                                            new ScriptVariant( field ) );
                        }
                    }
                }
            }
            // Checks emails to add to properties
            if ( ( ( PIMList ) contactList ).isSupportedField( Contact.EMAIL ) ) {
                // Iterates all emails of this type
                for ( int i = 0,
                          total = contact.countValues( Contact.EMAIL ); i < total; ++i ) {
                    // Checks subtypes
                    if ( ( contact.getAttributes( Contact.EMAIL, i ) & Contact.ATTR_HOME ) != 0 ) {
                        // Home email
                        if ( null != ( field = contact.getString( Contact.EMAIL, i ) ) ) {
                            // Emails are tried as home, work, then other or none. An email whose
                            // attributes match none of these is not stored.
                            contactProperties.setAttribute( "homeemail",
                                                            new ScriptVariant( field ) );
                        }
                    } else if ( ( contact.getAttributes( Contact.EMAIL, i ) & Contact.ATTR_WORK ) != 0 ) {
                        // Work email
                        if ( null != ( field = contact.getString( Contact.EMAIL, i ) ) ) {
                            contactProperties.setAttribute( "workemail",
                                                            new ScriptVariant( field ) );
                        }
                    } else if ( ( contact.getAttributes( Contact.EMAIL, i ) & Contact.ATTR_OTHER ) != 0 ||
                                contact.getAttributes( Contact.EMAIL, i ) == 0 ) {
                        // Other email
                        if ( ( field = ( contact.getString( Contact.EMAIL, i ) ) ) != null ) {
                            contactProperties.setAttribute( "otheremail",
                                                            new ScriptVariant( field ) );
                        }
                    }
                }
            }
            // Should we filter?
            if ( null != searchValue ) {
                // If can't be retrieved or doesn't match, then skip it
                ScriptVariant content = contactProperties.getAttribute( fieldName );
                // This prefix check comes on top of the template match and is case-sensitive: with
                // search value "Sm" on "familyname", "Smith" passes and "smith" is skipped.
                // Contacts without the property are skipped too. Skipped contacts don't count
                // toward capacity, so one call may use up more items than it returns.
                if ( content == null || !content.toString().startsWith( searchValue ) ) {
                    continue;
                }
            }
            // Stores contact properties in contact reference array
            rc.putAt( new ScriptVariant( position ), new ScriptVariant( contactProperties ) );
            // Advanced only after a stored contact.
            ++position;
        }
        // Returns the script object
        return rc;
    }

    /**
     * Releases the list opened by init. The enumeration field is left as it is.
     */
    public final void dispose() {
        if ( null != contactList ) {
            // If close throws, the reference is kept, since the assignment below is skipped.
            try {
                // Closes and destroys the contacts instance
                ( ( PIMList ) contactList ).close();
                // Clearing the reference lets a later init open a fresh list without closing this
                // one again.
                contactList = null;
            } catch ( PIMException ex ) {
                // Can't report errors here
            }
        }
    }
}
