package unnamed;

import java.util.Hashtable;

/**
 * Binds parameter values to names in a new scope for the parameter variables. Includes
 * a list of the parameter names in the object.
 */
public final class ParamBinder
{
	
	public String[] names;
	
	public MediaNode descriptor;
	
	/**
	 * The class where this ParamBinder is defined.
	 */
	private final ArgValidator owner;
	
	public ParamBinder (ArgValidator outer, String methodName, String[] paramNames, MediaNode node)
	{
		owner = outer;
		names = paramNames;
		descriptor = node;
	}

	/**
	 * Binds a list of values to parameter names by inserting the values into a new scope object.
	 * @param scope the scope object that references variables can be found in
	 * @param params the values to bind the parameter names to
	 * @return a new scope object with all of the variables that were referenced in the parent with the
	 * parameters bound to their new values.
	 */
	public final Hashtable bindParams (Hashtable scope, ScriptVariant[] params)
	{
		ScriptVariant v;
		// The names are bound into the copy obtained from copyParams, so the caller's scope is not
		// changed here.
		Hashtable ps = ArgValidator.copyParams (owner, scope);
		int b, http;
		http = names.length;
		// Every bound value is a new ScriptVariant with undefinedFlag set.
		if (params.length == http)
		{
			for (b = 0; b < http; ++b)
			{
				v = new ScriptVariant (params[b]);
				v.undefinedFlag = true;
				ps.put (names[b], v);
			}
		}
		else
		{
			// On a count mismatch, missing trailing values get a default ScriptVariant and extra
			// values are ignored. For example, names (a,b,c) with params (x) bind a to x and leave
			// b and c default.
			int jAlgo = params.length;
			for (b = 0; b < http; ++b)
			{
				v = new ScriptVariant();
				if (b < jAlgo)
					v = new ScriptVariant (params[b]);
				v.undefinedFlag = true;
				ps.put (names[b], v);
			}
		}
		return ps;
	}

}
