/*
 * Holds one script value as a tagged variant. The type byte says whether intValue holds a number
 * or boolean, or whether objectValue holds a string, a node element, an array hashtable or a byte
 * array. toString, toInt and toBoolean feed arithmetic, comparison and equality, which coerce
 * operands to text or ints. Integer.MAX_VALUE - 2 acts as a NaN marker: toString prints it as
 * "NaN", toInt returns it when a parse fails, and arithmetic and comparisons carry it through.
 * callMethod dispatches script methods by value type and forwards node calls to SkmlElement and
 * NodeContainer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ScriptVariant {
    /**
     * Type tag from the constants below; it decides which of intValue and objectValue is
     * meaningful.
     */
    public byte type;
    public static final byte UNDEFINED = 0;
    
    public static final byte INTEGER = 3;
    public static final byte STRING = 2;

    public static final byte NODE = 8;
    
    public static final byte BYTE_ARRAY = 9;
    
    /**
     * Shared instances returned directly by compare, callMethod and fromString, so changing one in
     * place with setString, assign or in-place arithmetic changes it for every holder.
     */
    public static final ScriptVariant FALSE_VALUE = new ScriptVariant(false);
    public static final ScriptVariant TRUE_VALUE = new ScriptVariant(true);
    public static final ScriptVariant UNDEFINED_VALUE = new ScriptVariant();

    /**
     * Holds the number for INTEGER, -1 or 0 for BOOLEAN, and the length for ARRAY.
     */
    public int intValue;
    public Object objectValue;
	
    /**
     * Set by getProperty when no property applies, which tells a missing property apart from a
     * stored undefined.
     */
    public boolean undefinedFlag = false;
	public ScriptVariant link = null;
	
    public final String typeName() {
		switch (type) {
		case STRING : return "string";
		case ARRAY : return "array";
		case INTEGER : return "number";
		case BOOLEAN : return "boolean";
		// A node reports its element's tag name, e.g. "Collection" for a NodeCollection.
		case NODE : return ((SkmlElement)objectValue).getTagName();
		case BYTE_ARRAY : return "byteArray";
			default : return "undefined";
		}
    }
    
    public ScriptVariant() {
		objectValue = null;
		type = UNDEFINED;
    }
    
    public ScriptVariant(boolean b) {
		// True is stored as -1; readers test only for nonzero, so toInt still returns 1.
		intValue = b ? -1 : 0;
		type = BOOLEAN;
    }

    public ScriptVariant(ScriptVariant var) {
    	assign(var);
    }

    public ScriptVariant(SkmlElement obj) {
    	objectValue = obj;
    	type = NODE;
    }

    public ScriptVariant(String s) {
		setString(s);
    }
    
    public ScriptVariant(int l) {
    	intValue = l;
    	type = INTEGER;
    }

	private static final byte ARRAY = 7;
	
    /**
     * Numeric indexes are stored under Integer keys, and other keys under the key's object.
     * intValue is the length, and only numeric keys grow it.
     */
    public static ScriptVariant newArray(int l) {
    	ScriptVariant array = new ScriptVariant();
    	
    	Hashtable ht = new Hashtable();
    	array.objectValue = ht;
    	array.type = ARRAY;
    	array.intValue = l;
    	
    	return array;
    }
    
	public static final byte BOOLEAN = 4;
	
    public final void putAt(ScriptVariant key, ScriptVariant var) {
    	if (type == ARRAY) {
    		if (key.type == INTEGER) {
    			int i = key.intValue;
		    	((Hashtable)objectValue).put(new Integer(i), var);
		    	// Example: putting index 5 into an empty array sets length 6 and leaves 0 to 4 as
		    	// gaps, which getAt returns as null.
		    	if (i >= intValue)
		    		intValue = i + 1;
    		} else {
		    	((Hashtable)objectValue).put(key.objectValue, var);
    		}
		} else {
	    	throw new DetailedException(new ErrorInfo("Error: variable is not an array", "",
	    			3));
		}
    }

    public final ScriptVariant getAt(ScriptVariant key) {
    	if (type == ARRAY) {
    		// A missing index gives null, not an undefined variant, so callers must check.
    		if (key.type == INTEGER)
    			return (ScriptVariant)((Hashtable)objectValue).get(new Integer(key.toInt()));
			else
				if (key.objectValue == null) {
					return new ScriptVariant();
				} else {
					return (ScriptVariant)((Hashtable)objectValue).get(key.objectValue);
				}
		} else {
	    	throw new DetailedException(new ErrorInfo("Error: variable is not an array", "",
	    			3));
		}
    }
    
    /**
     * Null makes the value undefined rather than a STRING with no text.
     */
    public final void setString(String s) {
    	if (s == null) {
    		objectValue = null;
    		type = UNDEFINED;
    	} else {
    		objectValue = s;
    		type = STRING;
    	}
    }
    
    private void setInt(int i) {
    	intValue = i;
    	objectValue = null;
    	type = INTEGER;
    }
    
    /**
     * Copies the fields, so both variants share the same objectValue. For null this becomes
     * undefined and intValue is left as it is.
     */
    public final void assign(ScriptVariant var) {
    	if (var != null) {
	    	type = var.type;
	        objectValue = var.objectValue;
	        intValue = var.intValue;
    	} else {
    		type = UNDEFINED;
    		objectValue = null;
    	}
    }

    /**
     * Undefined, and any other value with no object, give null, so callers that concatenate or
     * compare must allow for it.
     */
    public final String toString() {
		switch (type) {
		case BOOLEAN : {
		    if (intValue == 0) {
			return "false";
		    } else {
			return "true";
		    }
		}
		case INTEGER : {
			// The NaN marker prints as "NaN" instead of its digits.
			if (intValue == Integer.MAX_VALUE - 2) {
				return "NaN";
			} else {
				return String.valueOf(intValue);
			}
		}
		case ARRAY : return "(Array)"; 
		case BYTE_ARRAY : return "(ByteArray)"; 
			default : {
				if (objectValue != null) {
					return objectValue.toString();
				}
			}
		}
		return null;
    }

    /**
     * Strings and nodes parse their text in base 10: "12" gives 12 and "12a" gives the NaN marker.
     * Booleans give 0 or 1, and undefined, arrays and byte arrays give 0.
     */
    public final int toInt() {
    	switch (type) {
    		case STRING :
    		case NODE : {
    			try {
					return Integer.parseInt(objectValue.toString());
				} catch (Exception e) {
					return Integer.MAX_VALUE - 2;
				}
    		}
			case BOOLEAN : {
				if (intValue == 0) {
					return 0;
				} else {
					return 1;
				}
	    	}
	    	case INTEGER : return intValue;
    		default : {
    			return 0;
    		}
    	}
    }
    
    /**
     * Converts the value to a boolean.
     */
    public final boolean toBoolean() {
    	// Strings are read by SkComponent.parseBoolean. Arrays and nodes are always true, and byte
    	// arrays fall through to false.
    	switch (type) {
    		case BOOLEAN : 
    		case INTEGER : return (intValue != 0);
    		case STRING  : return SkComponent.parseBoolean((String)objectValue);  
    		case ARRAY   :
    		case NODE    : return true;
    		case UNDEFINED : return false;
    	}
    	return false;
    }
    
    public final ScriptVariant arithmetic(ScriptVariant var, int op) {
		// A null operand leaves the value unchanged and returns it.
		if (var == null) {
		    return this;
		}

		// 81 adds, 68 adds in place; with a string or node operand both concatenate
		if ((type == STRING || var.type == STRING || type == NODE || var.type == NODE)
				&& (op == 81 || op == 68)) {
		    switch (op) {
				case 81 : {
				    return new ScriptVariant(toString() + var.toString());
				}
				case 68 : {
				    setString(toString() + var.toString());
				    break;
				}
				default : {
				    throw new DetailedException(new ErrorInfo("Unsupported operation" + op,"", 3));
				}
		    }
		} else {
			// Numeric path: both sides go through toInt, so "6" times "7" gives 42 and "4" minus
			// true gives 3.
			int lval = toInt();
			int rval = var.toInt();
			
			// NaN on either side gives a fresh NaN, and the in-place codes then leave this value
			// unchanged.
			if (lval == Integer.MAX_VALUE - 2 || rval == Integer.MAX_VALUE - 2) {
				return new ScriptVariant(Integer.MAX_VALUE - 2);
			}
			
		    // Codes 61 to 65, 75 and 81 to 85 return a new variant. The others (68 to 74 and 76 to
		    // 79) overwrite this value through setInt and return it. Overflow wraps, and a zero
		    // divisor in 71, 72, 83 or 84 throws ArithmeticException.
		    switch (op) {
				case 81 : {
				    return new ScriptVariant(lval + rval);
				}
				case 68 : {
					setInt(lval + rval);
				    break;
				}
				case 82 : {
				    return new ScriptVariant(lval - rval);
				}
				case 69 : {
					setInt(lval - rval);
				    break;
				}
				case 85 : {
				    return new ScriptVariant(lval * rval);
				}
				case 70 : {
					setInt(lval * rval);
				    break;
				}
				case 83 : {
				    return new ScriptVariant(lval / rval);
				}
				case 71 : {
					setInt(lval / rval);
				    break;
				}
				case 84 : {
				    return new ScriptVariant(lval % rval);
				}
				case 72 : {
					setInt(lval % rval);
				    break;
				}
				case 61 : {
				    return new ScriptVariant(lval & rval);
				}
				case 73 : {
					setInt(lval & rval);
				    break;
				}
				case 62 : {
				    return new ScriptVariant(lval | rval);
				}
				case 74 : {
					setInt(lval | rval);
				    break;
				}
				case 75 : {
				    return new ScriptVariant(lval ^ rval);
				}
				case 76 : {
					setInt(lval ^ rval);
				    break;
				}
				case 63 : {
				    return new ScriptVariant(lval << rval);
				}
				case 77 : {
					setInt(lval << rval);
				    break;
				}
				case 64 : {
				    return new ScriptVariant(lval >> rval);
				}
				case 78 : {
					setInt(lval >> rval);
				    break;
				}
				case 65 : {
				    return new ScriptVariant(lval >>> rval);
				}
				case 79 : {
					setInt(lval >>> rval);
				    break;
				}
				
				
				default : {
				    throw new DetailedException(new ErrorInfo("Unsupported operation" + op,"", 3));
				}
		    }
		}
		return this;
    }
    
    public final ScriptVariant compare(ScriptVariant var, int op) {
		// Only an INTEGER holding the marker counts as NaN here; a non-numeric string is compared
		// by text or by its toInt value.
		if (var.intValue == Integer.MAX_VALUE - 2 && var.type == INTEGER) {
			// Any comparison with NaN is false.
			return FALSE_VALUE;
        }
		
		if (intValue == Integer.MAX_VALUE - 2 && type == INTEGER) {
			// Any comparison with NaN is false.
			return FALSE_VALUE;
		}
		
        // Traced through isLessThan: 51 gives this >= var, 52 gives this <= var, 54 gives this >
        // var and 55 gives this < var.
        switch (op) {
			case 51 : {
				if (isLessThan(var)) {
                    return FALSE_VALUE;                	
                } else {
                    return TRUE_VALUE;                	
                }
			}
			case 52 : {
	        	if (var.isLessThan(this)) {
                    return FALSE_VALUE;                	
                } else {
                    return TRUE_VALUE;                	
                }
			}
        	case 54 : {
        		if (var.isLessThan(this)) {
                    return TRUE_VALUE;
        		} else {
                    return FALSE_VALUE;
        		}
        	}
			case 55 : {
				if (isLessThan(var)) {
                    return TRUE_VALUE;                	
                } else {
                    return FALSE_VALUE;                	
                }
			}
			default : {
				throw new DetailedException(new ErrorInfo("Unknown Comparison Operation! " + op, "",
						3));
			}
        }
    }
    
    private boolean isLessThan(ScriptVariant var) {
    	// Two texts compare by character code, so "ab" is less than "abc" and equal strings are
    	// not less. Mixed types compare as ints from toInt.
    	if ((type == STRING || type == NODE) 
    			&& (var.type == STRING || var.type == NODE)) {
    		String str1 = objectValue.toString();
    		String str2 = var.objectValue.toString();
    		
    		// Equal strings and proper prefixes are settled first; otherwise the first differing
    		// character decides.
    		if (str1.startsWith(str2)) {
    			return false;
    		} else
    		if (str2.startsWith(str1)) {
    			return true;
    		} else {
	    		int max = str1.length();
	    		
	    		if (str2.length() < max)
	    			max = str2.length();
	    		
	    		for (int i = 0; i < max; i++) {
	    			int ichar1 = str1.charAt(i);
	    			int ichar2 = str2.charAt(i);
	    			
	    			if (ichar1 != ichar2) {
	    				if (ichar1 < ichar2) {
	    					return true;
	    				} else {
	    					return false;
	    				}
	    			}
	    		}
	    		return false;
    		}
    		
    	} else {
    		if (toInt() < var.toInt()) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    }

    /**
     * Op 53 returns true when the operands are equal, and any other op returns true when they
     * differ. Nodes are compared as their text.
     */
    public final boolean looseEquals(ScriptVariant var, int op) {
        boolean negation;
        byte left;
        byte right;

		left = type;
		right = var.type;
        
        if (left == NODE) {
        	left = STRING;
        }
        
        if (right == NODE) {
        	right = STRING;
        }
        
        negation = op == 53;
        
        if (left == right) {
		    switch (left) {
				case UNDEFINED : {
					// undefined == undefined
				    return negation;
				}
				case INTEGER : {
				    // The NaN marker never counts as equal, not even to itself.
				    if (intValue != var.intValue || intValue == Integer.MAX_VALUE -2) {
						if (negation)
							return false;
						else
							return true;
				    }
				    return negation;
				}
				case BOOLEAN : {
					// Booleans differ only when exactly one of them is zero.
					if ((intValue != 0 || var.intValue != 0)
							&& (intValue == 0 || var.intValue == 0)) {
						if (negation)
							return false;
						else
							return true;

					}
				    return negation;
				}
				default : {
				    // Objects of the same kind, with nodes counted as strings, compare by the text
				    // of objectValue.
				    if (!(objectValue.toString().equals(var.objectValue.toString()))) {
						if (negation)
							return false;
						else
							return true;

				    }
				    return negation;
				}
		    }
		} else
			if ((left == STRING || left == BOOLEAN) && (right == INTEGER || right == BOOLEAN)) {
				// A string or boolean against a number or boolean compares as ints: "5" equals 5
				// and true equals 1, while "abc" becomes NaN and equals nothing.
				int i1 = toInt();
				int i2 = var.toInt();
				
				if (i1 != i2 || i1 == Integer.MAX_VALUE - 2) {
					if (negation)
						return false;
					else
						return true;
				} else
					return negation;
			} else
				if ((right == STRING || right == BOOLEAN) && (left == INTEGER || left == BOOLEAN)) {
					int i1 = toInt();
					int i2 = var.toInt();
					
					if (i1 != i2 || i1 == Integer.MAX_VALUE - 2) {
						if (negation)
							return false;
						else
							return true;
					} else
						return negation;
				} else {
					// Any other mix of types, such as undefined against a string, counts as
					// unequal.
					if (negation)
						return false;
					else
						return true;
			    }
		
	}
	
	public final ScriptVariant callMethod(String methodName, ScriptVariant[] args) {
		// A null argument array returns undefined before any type is checked.
		if (args == null)
			return UNDEFINED_VALUE;
		
		
		if (type == STRING) {
			String s = objectValue.toString();
			
			// String and array method names match in any case; the node container methods below
			// must match exactly.
			if ("length".equals(methodName.toLowerCase())) {
				return new ScriptVariant(s.length());
			} else
			if ("substr".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 1, 2, "string", "substr");
				
				try {
					if (args.length > 1) {
						// Only a length beyond the string is clipped to the text after the start,
						// and this changes the caller's argument variant in place. Example:
						// "hello".substr(1, 10) gives "ello"; a start out of range gives
						// undefined.
						if (args[1].toInt() > s.length()) {
							args[1].setInt(s.length() - args[0].toInt());
						}
						return new ScriptVariant(
								s.substring(args[0].toInt(), args[0].toInt() + args[1].toInt()));
					} 
					
					return new ScriptVariant(
							s.substring(args[0].toInt()));
				} catch (IndexOutOfBoundsException e) {
					return UNDEFINED_VALUE;
				}
				
			} else
			if ("indexof".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 1, 2, "string", "indexof");
				// The second argument is the index where the search starts; a miss gives -1.
				if (args.length > 1) {
					return new ScriptVariant(
						s.indexOf(args[0].toString(), args[1].toInt()));					
				} else {
					return new ScriptVariant(
						s.indexOf(args[0].toString()));					
				}
			} else
			if ("charat".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 1, 1, "string", "charat");
				
				int index = args[0].toInt();
				
				// An index outside the string gives an empty string rather than undefined.
				try {
					return new ScriptVariant(s.substring(index, index + 1));
				} catch (IndexOutOfBoundsException e) {
					return new ScriptVariant("");
				}
			} else
			if ("tolowercase".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 0, 0, "string", "tolowercase");
				
				return new ScriptVariant(s.toLowerCase());
			} else
			if ("touppercase".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 0, 0, "string", "touppercase");
				
				return new ScriptVariant(s.toUpperCase());
			} else
			if ("split".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 1, 1, "string", "split");
				
				Vector vector = new Vector();
				String remainder = toString();
				String separator = args[0].toString();
				
				// Examples: "a,b,c" split on "," gives a, b, c; "a," gives "a" and an empty last
				// piece; a separator that never occurs gives one piece holding the whole text.
				int pos = remainder.indexOf(separator);
				// An empty separator splits between characters, so each piece holds one character.
				int pieceEnd = separator.length() == 0 ? 1 : 0;
				
				while (pos > -1 && pos + pieceEnd < remainder.length()) {
					vector.addElement(remainder.substring(0, pos + pieceEnd));
					remainder = remainder.substring(pos + Math.max(separator.length(), 1), remainder.length()); 
					pos = remainder.indexOf(separator);						
				}
				vector.addElement(remainder.substring(0, remainder.length()));
				
				ScriptVariant array = newArray(vector.size());
				
				for (int i = 0; i < vector.size(); i++) {
					array.putAt(new ScriptVariant(i), new ScriptVariant((String)vector.elementAt(i)));
				}
				
				return array;
			}
			
			throw new DetailedException(new ErrorInfo(
					"Error: Unsupported string method: " + methodName, 
					objectValue + "." + methodName,
					3));
		} else
		if (type == ARRAY) {
			if ("length".equals(methodName.toLowerCase())) {
				// The length is intValue, which also counts gaps left by putAt.
				return new ScriptVariant(intValue);
			} else
			if ("filter".equals(methodName.toLowerCase())) {
				ArgValidator.validate(args, 1, 1, "array", "filter");
				
				int position = 0;
				ScriptVariant value;
				String filterString = args[0].toString();
				filterString = filterString.toLowerCase();
				
				ScriptVariant array = newArray(0);
				
				// The match is a case-insensitive prefix test on each element's string form; gaps and
				// undefined elements never match. Matches are copied and renumbered from 0.
				for (int i = 0; i < intValue; i++) {
					value = getAt(new ScriptVariant(i));
					if (value != null && value.toString() != null && value.toString().toLowerCase().startsWith(filterString)) {
						array.putAt(new ScriptVariant(position), new ScriptVariant(value));
						position++;
					}
				}
				
				return array;
			}
			
			throw new DetailedException(new ErrorInfo(
					"Error: Unsupported array method: " + methodName, 
					objectValue + "." + methodName,
					3));
		} else 
		if (type == NODE) {
			if (objectValue instanceof NodeContainer) {
				NodeContainer cont = (NodeContainer)objectValue;
				if ("item".equals(methodName)) {
					ArgValidator.validate(args, 1, 1, "Object", "item");
					
					SkmlElement element;
					
					// An integer argument picks a child by position, and anything else picks by
					// the name index; a miss gives undefined.
					if (args[0].type == INTEGER)
						element = cont.getAt(args[0].toInt());
					else
						element = cont.getByName(args[0].toString());
					
					if (element == null) {
						return UNDEFINED_VALUE;
					}
					return new ScriptVariant(element);
				} else
				if ("size".equals(methodName)) {
					return new ScriptVariant(cont.count());
				} else
				if ("add".equals(methodName)) {
					ArgValidator.validate(args, 1, 2, "Object", "add");
					// ChannelConfig containers ignore add and addcontents. These calls return Java
					// null, not an undefined variant.
					if (objectValue instanceof ChannelConfig)
						return null;
					
					// With two arguments the first is the insert position and the second is the
					// element; the element argument must hold a SkmlElement, or the cast throws.
					if (args.length == 2) 
						cont.insert(args[0].toInt(), (SkmlElement)args[1].objectValue);
					else
						cont.add((SkmlElement)args[0].objectValue);
					
					return null;
				} else
				if ("remove".equals(methodName)) {
					ArgValidator.validate(args, 1, 1, "Object", "remove");
					
					SkmlElement element;
					
					// In NodeCollection, removeAt and removeByName detach the child from the container.
					if (args[0].type == INTEGER)
						element = cont.removeAt(args[0].toInt());
					else
						element = cont.removeByName(args[0].toString());
					
					if (element == null) {
						return UNDEFINED_VALUE;
					}
					return new ScriptVariant(element);
				} else
				if ("clear".equals(methodName)) {
					cont.clear();
					return null;
				} else
				if ("addcontents".equals(methodName)) {
					ArgValidator.validate(args, 1, 1, "Object", "addcontents");
					if (objectValue instanceof ChannelConfig)
						return null;
					
					cont.addAll((NodeContainer)args[0].objectValue);
					return null;
				}
			} 
			
			
			// Any other method on a node is sent to the element as a CacheNode. The element
			// fills in request.result during callMethod.
			CacheNode request = new CacheNode("Object", methodName, args);
			
			// A node with no element returns undefined without calling through.
			if (objectValue == null) {
				return UNDEFINED_VALUE;
			}
			
			((SkmlElement)objectValue).callMethod(request);
			
			return request.result;
			
		} else {
	    	// Undefined, boolean, integer and byte-array values end up here and throw.
	    	throw new DetailedException(new ErrorInfo(
	    			"Error: Cannot call a method on this variable", objectValue + "." + methodName,
	    			3));
		}
	}
    
    public final Object getJavaValue() {
    	// Integers, booleans and strings come back as text, e.g. 7 as "7". Nodes, arrays and byte
    	// arrays come back as the object itself, and undefined gives null when it holds no object.
    	switch (type) {
    		case INTEGER :
    		case BOOLEAN :
    		case STRING :
    			return toString();
			case NODE:
			case BYTE_ARRAY:
			case ARRAY: return objectValue; 
    	}
    	return toString();
    }
    
	public final ScriptVariant getProperty(String name) {
		// A node's properties are its element's attributes. Arrays and byte arrays expose only
		// length, and a byte array with no data counts as 0.
		if (type == NODE
				&& objectValue != null) {
			return ((SkmlElement)objectValue).getAttribute(name);
		} else
			if (type == ARRAY
					&& "length".equals(name)) {
				return new ScriptVariant(intValue);
			} else
				if (type == BYTE_ARRAY
						&& "length".equals(name)) {
					if (objectValue != null)
						return new ScriptVariant(((byte[])objectValue).length);
					else
						return new ScriptVariant(0);
				} else {
					ScriptVariant ss = new ScriptVariant();
					ss.undefinedFlag = true;
					return ss;
				}
	}

	public static ScriptVariant fromString(String v) {
		// Anything that is neither true for parseBoolean nor "false" or "0" in any case, null
		// included, gives UNDEFINED_VALUE.
		ScriptVariant res = UNDEFINED_VALUE;
		
		if (v != null) {
			if (SkComponent.parseBoolean(v)) 
				res = TRUE_VALUE;
			else
				if (v.toLowerCase().equals("false") || v.toLowerCase().equals("0"))
					res = FALSE_VALUE;						
		}
		
		return res;
	}
}
