/*
 * Turns the token stream of a Lexer into a MediaNode tree using packed parse tables and two
 * parallel stacks, one of states and one of ResultBox values. parse optionally wraps the reader in
 * a HashingReader, binds it to the lexer, runs runParser and hands back the root stored in result.
 * In each pass runParser either shifts the lookahead onto both stacks or reduces a grammar rule. A
 * reduction runs that rule's case in the switch to build the nonterminal's node from the boxes on
 * the value stack, then pops the rule's symbols and pushes the goto state. Syntax errors are
 * reported through reportError and recovered from by shifting the error token 256. All parse
 * progress lives in instance fields, which is why parse is synchronized.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
*  Table-driven LALR parser that builds an Action tree from the tokens of a Lexer.
*/

public final class LrParser 
{

    //######################################################################
    // Instance data ;
    //######################################################################

    /** stack of states */

    public int[] stateStack = new int[ 500 ];

    /** top of the stack */

    public int stateTop;

    /** value of the rule being reduced */
    public ResultBox reducedValue;

    /** value of the most recently scanned token */
    public ResultBox shiftedValue;

    /** stack of values */

    public ResultBox[] valueStack = new ResultBox[ 500 ];

    /** top of the stack */

    public int valueTop;

    /** source of tokens */
    public Lexer lexer;

    /** root of the parsed tree */
    private MediaNode result;

    //######################################################################
    // Fields for grammar rules ;
    //######################################################################

    /** rule left-hand sides */

    public static final short[] ruleLhs = {-1, 0, 0, 2, 2, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4, 4, 15, 15,
            14, 14, 5, 5, 5, 5, 6, 7, 8, 9, 9, 9, 9, 20, 20, 20, 20, 20, 20, 20, 10, 11, 12, 12, 13, 22, 22, 23, 23, 27,
            27, 27, 27, 27, 27, 27, 27, 24, 24, 24, 24, 26, 26, 25, 25, 25, 25, 28, 28, 29, 29, 17, 17, 30, 30, 30, 31,
            31, 31, 31, 31, 31, 31, 31, 31, 31, 32, 32, 32, 32, 33, 33, 33, 34, 34, 34, 34, 35, 35, 35, 35, 35, 36, 36,
            36, 37, 37, 38, 38, 39, 39, 40, 40, 41, 41, 42, 42, 19, 19, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            16, 16, 21, 21, 43};

    /** rule right-hand side lengths */

    public static final short[] ruleLength = {2, 1, 2, 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 7, 6, 7, 8, 1, 3, 1, 2,
            4, 3, 5, 4, 4, 1, 2, 6, 8, 6, 8, 6, 6, 8, 10, 12, 8, 10, 3, 3, 4, 3, 5, 1, 3, 1, 4, 1, 1, 1, 4, 1, 1, 1, 1,
            1, 4, 3, 4, 1, 3, 2, 2, 4, 3, 3, 4, 1, 3, 1, 1, 1, 2, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 3, 3, 3, 1, 3, 3,
            1, 3, 3, 3, 1, 3, 3, 3, 3, 1, 3, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 5, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 3, 1, 0, 0};

    //######################################################################
    // Fields for actions ;
    //######################################################################

    /** index in action tables for current state, or the rule to reduce */

    public int action;

    /** length of the rule being reduced, then its left-hand side */

    public int symbolCount;

    /** the current parser state */

    public int currentState;

    /** current lookahead symbol */

    public int lookahead;

    /** counter of errors during parsing */

    public int errorCount;

    /** tokens still to shift before another syntax error is reported */

    public int recoveryCount;

    //######################################################################
    // Methods for states stack ;
    //######################################################################

    /** 
   * push a state onto the state stack, growing it when full ;
   */

    private void pushState(int s)
    {
        // The pre-increment runs before the array index is checked, so when the array is full
        // stateTop already points one past the old end when the exception is caught; the catch
        // branch depends on that and writes at stateTop without incrementing again.
        try
        {
            stateStack[ ++stateTop ] = s;
        }
        catch (ArrayIndexOutOfBoundsException ex) 
        {
            int size = stateStack.length;

            // Doubling means a parse that outgrows the initial 500 slots gets 1000, then 2000, so
            // growth happens only a few times even for deep nesting.
            int[] newStack = new int[ size * 2 ];

            // Every old entry keeps its index, so stateAt offsets taken from the top stay valid
            // after growth.
            System.arraycopy( stateStack, 0, newStack, 0, size );

            stateStack = newStack;

            // stateTop already holds the new index, for example 500 after a full 500-slot array,
            // and that index now fits.
            stateStack[ stateTop ] = s;
        }
    }

    /** 
   * pop and return the state on top of the stack ;
   */

    private int popState()
    {
        // Post-decrement returns the old top and leaves stateTop on the entry below; callers must
        // only pop while stateTop is at least 0, which the error-recovery loop checks before each
        // pop.
        return stateStack[ stateTop-- ];
    }

    /** 
   * pop the stack ;
   *
   * @param  n  number of ints to pop ;
   */

    private void popStates( int n ) { stateTop -= n; }

    /** 
   * top-relative peek at the state stack. ;
   *
   * @param  n  0=top, 1=one below top, etc. ;
   * @return  value at given stack position ;
   */

    private int stateAt(int n)
    {
        // No bounds check is made, so n must not exceed stateTop; runParser only asks for n = 0,
        // both for the state exposed after a reduction and for the state tested during error
        // recovery.
        return stateStack[ stateTop - n ];
    }

    /**
   * empties the stacks ;
   *
   * @return always true ;
   */

    private boolean reset()
    {
        // -1 marks an empty state stack, so the first pushState in runParser writes start state 0
        // at index 0.
        stateTop = -1;

        // The value stack is reset together with the state stack so the two stay the same height
        // from the first push onward.
        initStacks();

        return true;
    }

    //######################################################################
    // Methods for value stack ;
    //######################################################################

    private void initStacks() {
        // Fresh boxes mean nothing built in a previous parse is reached through reducedValue or
        // shiftedValue.
        reducedValue = new ResultBox();
        shiftedValue = new ResultBox();
        // Only the top index is reset; array slots above it keep their old boxes until
        // overwritten, and valueAt can still read the slot just above the top.
        valueTop = -1;
    }

    /** 
    * push a ResultBox onto the value stack, growing it when full ;
    */

    private void pushValue(ResultBox v) {
        try
        {
            // Same pre-increment scheme as pushState: on overflow valueTop has already moved to
            // the new index by the time the catch branch runs.
            valueStack[ ++valueTop ] = v;
        } 
        catch (ArrayIndexOutOfBoundsException ex)
        {
            int size = valueStack.length;
        
            // The value stack doubles like the state stack, so pushState and pushValue keep
            // parallel capacities only when they grow at the same heights.
            ResultBox[] newStack = new ResultBox[ size * 2 ];

            System.arraycopy( valueStack, 0, newStack, 0, size );

            valueStack = newStack;

            // valueTop already names the new slot, so the box lands exactly where the failed store
            // would have put it.
            valueStack[ valueTop ] = v;
        }
    }

    /** 
    * pop and return the ResultBox on top of the stack ;
    */

    private ResultBox popValue() {
        // Used only during error recovery, always paired with popState so each state keeps the
        // value pushed with it.
        return valueStack[ valueTop-- ];
    }

    /** 
   * pop the stack ;
   *
   * @param  n  number of values to pop ;
   */

    private void popValues(int n) { valueTop -= n; }

    /** 
   * top-relative peek at the ResultBox stack. ;
   *
   * @param  n  0=top, 1=one below top, etc ;
   * @return  the value there, or a new empty ResultBox if there is none ;
   */

    private ResultBox valueAt(int n)
    {
        // Starting from null lets an out-of-range index and an empty slot end up on the same
        // fallback below.
        ResultBox v = null;

        int loc ;

        // A negative loc means the request reaches below the bottom of the stack. For an empty
        // rule runParser passes n = -1, so loc is valueTop + 1, the slot just above the top, which
        // may still hold a box left by an earlier pop.
        if( (loc = valueTop -n ) >= 0 )
            v = valueStack[ loc ];
        
        // Callers always get a non-null box, although its context or value may still be null.
        if ( v == null ) 
            v = new ResultBox();
        return v ;
    }

    //######################################################################
    // Action tables ;
    //######################################################################

    /** index basis of action on shift for each state */

    public static final short[] shiftBase = {0, 0, 96, -231, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, -298, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -265, 1285, 0, 0, -188, -185, 0, 0, 0, 0,
            -43, -173, 6, -25, -216, -210, -190, -176, -253, -256, 0, 0, 0, 0, -237, -233, 1445, 1445, -215, -214, -178,
            1445, 1445, 1445, -220, 1445, 1445, 1445, 1362, 158, 1445, -148, 1445, -159, 1445, 1445, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1445, -118, 0, 1445, 0, -107, 1445, 0, 1445, 1445, 1445, 1445, 1445, 1445, 1445,
            1445, 1445, 1445, 1445, 1445, 1445, 1445, 1445, 1445, 1445, 1445, 1445, 1445, -101, 0, 0, -229, 0, 0, 1407,
            -144, 1483, 0, 0, 0, -188, 0, 0, -263, 0, 0, -262, -236, 0, 0, 220, 0, 0, -260, 0, 0, 1521, -209, 0, 0, 0,
            -208, -104, 0, -28, 0, 0, 0, -43, -43, -173, -173, -173, 6, 6, 6, 6, -25, -25, -216, -210, -190, -176, -253,
            -48, -77, 0, -42, 1255, -73, -267, -22, -161, 1285, 0, 0, 0, 0, -181, 0, 0, -5, -148, 0, -16, -143, 1285,
            282, 0, 0, -96, 0, 0, 1445, -266, -148, 1445, 1445, -56, 0, -78, 282, 282, 1445, 0, 1445, 0, 282, 282, 1445,
            -179, 0, 0, 1445, 0, -56, -60, -257, -38, -50, 0, -56, -59, 0, -6, 8, 0, 0, 0, 9, 0, 0, -56, 1445, 1445,
            282, 1445, 0, 0, 282, 282, 282, 0, -34, -33, 0, 11, 0, 0, 0, 282, 1445, 282, 0, 21, 0, 282, 0};

    /** default rule to reduce for each state (0 = consult the action tables) */

    public static final short[] shiftDefault = {4, 0, 0, 0, 141, 141, 141, 141, 60, 141, 141, 141, 141, 141, 141, 141, 141, 141,
            141, 141, 33, 141, 59, 141, 141, 141, 141, 0, 61, 56, 57, 55, 62, 17, 5, 3, 6, 7, 8, 9, 10, 11, 13, 14, 15,
            16, 0, 0, 137, 12, 0, 0, 77, 63, 82, 92, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 123, 141, 18, 19, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 34, 125, 134, 135, 136, 131, 132, 133, 81, 127, 80, 130,
            128, 126, 129, 0, 0, 141, 0, 69, 0, 0, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            47, 46, 0, 87, 83, 0, 0, 0, 86, 91, 89, 0, 68, 90, 0, 88, 49, 0, 0, 29, 26, 0, 85, 0, 0, 51, 84, 0, 0, 138,
            124, 65, 0, 0, 72, 0, 94, 95, 93, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 141, 0, 0, 0, 0, 0,
            0, 0, 66, 58, 48, 31, 0, 28, 27, 0, 0, 32, 0, 0, 0, 0, 73, 75, 0, 64, 71, 0, 0, 0, 0, 0, 0, 24, 0, 0, 0, 0,
            30, 0, 52, 0, 0, 0, 0, 50, 74, 0, 122, 0, 0, 0, 0, 0, 21, 0, 0, 37, 0, 0, 54, 40, 39, 0, 76, 22, 0, 0, 0, 0,
            0, 20, 25, 0, 0, 0, 23, 0, 0, 44, 0, 36, 38, 41, 0, 0, 0, 45, 0, 42, 0, 43};

    /** flat table of targets (goto if follows action, else shift) */

    public static short[] actionTargets;

    /** check values for the flat table of targets */

    public static short[] actionChecks;

    //######################################################################
    // Fields for grammar reductions ;
    //######################################################################

    /** base index for reductions on the lookahead for each state */

    public static final short[] reduceBase = {0, 0, 284, 296, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 467, 0, 0, 354, 412, 0, 0, 0, 0, -45, 649,
            829, -133, 1085, 1296, 1328, 82, 522, -84, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 467, 0, 0, -13, 0, 0, 0, 0, 0, 354, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, -241, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 514, 559, 694, 739, 784, 874, 919, 964, 1009, 1054,
            1080, 1111, 1333, 1341, 1561, 567, 0, 0, 0, -264, 602, 0, 0, 1152, 0, 1207, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1152, 0, 1207, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 1, 29, 0, 0, 0, 29, 0, 0, 0, 0, -13, 0, 34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            34, 0, 0, 0, 0, 0, 0};

    /** default goto state for each nonterminal */

    public static final short[] reduceGoto = {1, 34, 2, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 157, 227, 46, 47, 107, 48,
            49, 196, 160, 161, 50, 51, 52, 53, 111, 217, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 70};

    /** base index for gotos in the flat table for each nonterminal */

    public static final short[] gotoBase = {0, -82, 0, 0, 0, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 86, -69, 216, -147, -20, 0, -218,
            90, 101, 233, 0, 239, 0, -49, 0, 0, 88, 64, 36, 19, 71, 201, 221, 219, 226, 227, 0, 0, 13};

    static {
        // Both packed arrays are filled once when the class loads, before any parser instance can
        // run, and every instance shares them.
        initActionTables();
        initCheckTables();
    }

    /**
   * get next token ;
   *
   * @return  the next token code from the lexer ;
   */

    private int nextToken ()
    {
        try
        {
            // A new box per token means the box pushed when this token is shifted is a different
            // object from the one pushed for the previous token, so later changes to one don't
            // show in the other.
            shiftedValue = new ResultBox();
          
            // The lexer was built with this parser as an argument; a negative code returned here
            // is turned into 0, the end-of-input symbol, by each caller.
            return lexer.scan();
        } 
        catch ( IOException ex )
        {
            // The checked IOException is printed to standard error and replaced by an unchecked
            // RuntimeException, which propagates out of runParser and parse.
            System.err.println( "IO error :" + ex ) ;
            throw new RuntimeException ( "IO error whilst reading file" ); 
        }
    }

    /** 
   * report result of erroneous parse ;
   */

    public final void reportError( String message )
    {
        // Each report prints to standard error and also passes the lexer's current position to
        // ActionParser.markError; reporting does not itself stop the parse.
        System.err.println( "Error: " + message) ;
        ActionParser.markError(lexer.position) ;
    }

    /**
     * Reports an aborting message through reportError and returns; the reduction that called it
     * then finishes like any other and parsing goes on.
     */
    private void abort()
    {
        reportError("Aborting...");
    }

    /**
   * set input stream ;
   *
   * @param  r  input stream to stream to parser ;
   */

    private void setInput( Reader r ) 
    {
        // One lexer serves the parser for its whole life: it is created on the first parse, bound
        // to this parser, and later parses only hand it the new reader.
        if ( this.lexer==null )
            lexer = new Lexer( r , this ) ;
        else 
            lexer.setInput( r ) ;

        // Clearing result means a parse that never reduces rule 1 or 2 returns null instead of the
        // tree from an earlier call.
        result = null ;
    } 


    /**
   * parse input stream ;
   *
   * @param  r  input stream to parse ;
   * @param  useHr  use a HashingReader ;
   * @param  hr  passed to the HashingReader ;
   * @return  result of parsing ;
   *
   * @exception  IOException  if there is a problem reading from the input ;
   */

    public final synchronized MediaNode parse( Reader r, boolean useHr
        , HashUtils hr )

        throws IOException
    {
        // When useHr is set the lexer reads through a HashingReader built from the original reader
        // and hr, so everything read passes through it.
        if ( useHr )
        {
            r = new HashingReader( r, hr );
        }
        setInput( r );
        // Only the tree reaches the caller; the status runParser returns, 0 on accept and 1 when
        // it gives up, is not passed on.
        runParser();

        // The root is taken into a local and the field is cleared, so the parser holds no
        // reference to the tree once parse returns.
        MediaNode p = result;
        result = null;
        // drop the references held by the value stack
        valueStack = new ResultBox[ 500 ];
        // Fresh boxes replace the last reduced and shifted boxes, which could still reach nodes of
        // the returned tree; the state stack holds only ints and is left as it is.
        reducedValue = new ResultBox();
        shiftedValue = new ResultBox();
    
        return p;
    }


    //######################################################################
    //  Driver ;
    //######################################################################


    private int runParser ()
    {
        // After the inner loop, true means action holds a rule number to reduce, and false means a
        // shift already happened in this pass and there is nothing to reduce.
        boolean doaction ;

        // Each run starts from empty stacks and zeroed error counters, so state from a previous
        // parse cannot leak into this one.
        reset();
        errorCount = 0 ;
        recoveryCount = 0 ;
        // -1 means no lookahead has been read yet; tokens are fetched only when a state actually
        // needs one.
        lookahead = - 1 ;
        currentState = 0 ;
        // State 0 and a placeholder box are pushed together so that every state on the stack has a
        // value at the same depth, which valueAt offsets rely on.
        pushState( currentState );
        pushValue( shiftedValue );

        // Each pass of this loop performs at most one reduction; it ends only through a return on
        // accept, at end of input during recovery, or on stack underflow.
        for ( ; ; )
        {
            doaction = true ;
            // A non-zero shiftDefault names a rule to reduce without looking at the next token.
            // For example, state 0 has default 4, an empty rule, so a node of kind 22 is built
            // before any token is read. Only states with default 0 enter the loop body and consult
            // the tables.
            for ( action = shiftDefault [ currentState] ;
                    action == 0 ; ) 
            {
                // The lookahead is read lazily, so a state with a default reduction never forces a
                // token to be read early.
                if ( lookahead < 0 ) 
                {
                    lookahead = nextToken();
                    // Any negative code from the lexer is folded into 0, the single end-of-input
                    // symbol the tables and the recovery code test for.
                    if ( lookahead < 0 ) lookahead = 0 ;
                }

                // A base of 0 means the state has no shift entries. Otherwise base plus token
                // gives a slot, which counts only if it lies in 0..1875 and actionChecks holds the
                // same token there, because the rows of different states overlap in the packed
                // arrays. For example state 2 has base 96, so token t is tried at slot 96 + t.
                action = shiftBase [ currentState];

                if ( action != 0 && (action += lookahead) >= 0 
                        && action <= 1875
                        && actionChecks [ action] == lookahead) 
                {
                    // For a shift the slot holds the next state, which is pushed with the token's
                    // box from nextToken.
                    currentState = actionTargets [ action] ;

                    pushState( currentState );

                    pushValue( shiftedValue );

                    // Marking the lookahead consumed makes the next state that needs a token read
                    // a new one.
                    lookahead = - 1 ;

                    // Each shift after an error counts down; further syntax errors are not
                    // reported until three tokens have been shifted since recovery.
                    if ( recoveryCount > 0 ) --recoveryCount ;

                    doaction = false ;
                    break ;
                }

                // Reductions that depend on the lookahead use the same base-plus-token scheme with
                // reduceBase, but the matching slot holds a rule number instead of a state.
                action = reduceBase [ currentState] ;

                if ( action != 0 && (action += lookahead) >= 0 
                        && action <= 1875 
                        && actionChecks [ action] == lookahead) 
                {
                    // The slot value is a rule number, handled by the reduction code after the
                    // loop exits.
                    action = actionTargets [ action] ;
                    doaction = true ;
                    break ;
                }

                // the current action is error

                if ( recoveryCount == 0 ) {        
                    // Reporting only when recoveryCount is 0 means a burst of errors close
                    // together produces one message, while errorCount still counts every report.
                    reportError( "syntax error" ); 
                    ++errorCount ; 
                }       

                // recoveryCount is set to 3 only here and can only fall afterwards, so this branch
                // runs when at least one token has been shifted since the last recovery, and the
                // else branch runs when recovery is still at 3 with no token shifted.
                if ( recoveryCount < 3 ) 
                {
                    // Three shifts must now succeed before another syntax error is reported.
                    recoveryCount = 3 ;

                    // pop states until one can shift the error token (256)
                    for ( ; ; )
                    {
                        // An empty state stack means no state on it could shift the error token,
                        // so the parse gives up and returns 1.
                        if ( stateTop < 0 )
                        {
                            reportError( "stack underflow. aborting..." );
                            return 1 ;
                        }

                        // The top state is tested with the error token 256 in place of a real
                        // token, using the same base, range and check test as a normal shift.
                        action = shiftBase [ stateAt( 0 )];
                        if ( action != 0 && (action += 256 ) >= 0 
                                && action <= 1875 
                                && actionChecks [ action ] == 256 )
                        {
                            // The error token is shifted and the offending lookahead is kept, so
                            // it is tried again from the new state.
                            currentState = actionTargets [action] ;
                            pushState( currentState );
                            // The pending lookahead's box is pushed as the value of the error
                            // token, keeping both stacks the same height.
                            pushValue( shiftedValue );    
                            doaction = false ;
                            break ;
                        }

                        // Checked again before popping, since popState on an empty stack would
                        // index below the array.
                        if ( stateTop < 0 ) 
                        {
                            reportError( "Stack underflow. aborting..." );
                            return 1 ;
                        }

                        // States and values are discarded together, one level at a time, until a
                        // state that can shift the error token is exposed.
                        popState();
                        popValue();       
                    }
                }
                else
                {
                    // Still recovering with no token shifted yet, so the lookahead is discarded;
                    // at end of input there is nothing left to discard and the parse returns 1.
                    if ( lookahead == 0 )  
                        // stop at end of input
                        return 1 ;    
                    // Discarding the token makes the next iteration read a fresh one and retry it
                    // in the same state.
                    lookahead = -1 ;
                }
                // The default for the possibly new state is re-read so the loop condition sees it.
                // If it is non-zero the loop ends; after an error-token shift doaction is false
                // and the next outer pass reduces that default, otherwise the default is reduced
                // at once.
                action = shiftDefault [currentState];
            }
            if ( doaction ) 
            {
                // symbolCount first holds the rule length L. reducedValue is the box of the first
                // right-hand symbol, reused as the nonterminal's box, so a rule whose case assigns
                // nothing passes the first symbol's context and value up unchanged. For an empty
                // rule L - 1 is -1.
                symbolCount = ruleLength[action] ;
                reducedValue = valueAt( symbolCount -1 ) ;

                // Inside a case valueAt(k) is right-hand symbol L - k, counted from 1. For example
                // rule 36 has length 8, so valueAt(4), valueAt(2) and valueAt(0) are symbols 4, 6
                // and 8. Rules with no case, such as 34 and 50, reach default and just pass the
                // first symbol's box up.
                switch ( action ) 
                {
                    case 1:
                        // Rules 1 and 2 both reduce to nonterminal 0; they store the root in
                        // result rather than in the box, and the goto that follows reaches the
                        // accept branch.
                        result = valueAt(0).context;
                        break;

                    case 2:
                        // Rule 2 has length 2, so valueAt(1) is its first symbol; a new node of
                        // kind 93 is attached as the second child.
                        result = new MediaNode(lexer.position, (byte) 1, valueAt(1).context, new MediaNode((byte) 93));
                        break;

                    case 3:
                        // reducedValue is the same box as valueAt(1) here, and the argument
                        // expressions are evaluated before the assignment, so the old context is
                        // read as a child before being replaced by the new parent.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 1, valueAt(1).context, valueAt(0).context);
                        break;

                    case 4:
                        // Rule 4 is empty, so this node is built with no children and no position.
                        reducedValue.context = new MediaNode((byte) 22);
                        break;

                    case 5:
                    // Rules 5 to 16 all have length one, so reducedValue already is valueAt(0) and
                    // the assignment leaves its context as it was.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 17:
                        reducedValue.context = new MediaNode((byte) 89);
                        // The token's ScriptVariant object is attached to the node by reference,
                        // not copied.
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 18:
                        reducedValue.context = new MediaNode((byte) 93);
                        break;

                    case 19:
                        // Rule 19 has length 2; only the second symbol's subtree is kept, beside a
                        // new node of kind 93.
                        reducedValue.context = new MediaNode(lexer.position, (byte) -1, new MediaNode((byte) 93), valueAt(0).context);
                        break;

                    case 20:
                        {
                            // Rule 20 has length 7, so valueAt(4) is the third symbol; its
                            // ScriptVariant is changed in place to type 6 before being attached to
                            // the node, so the token's own value object changes too.
                            valueAt(4).value.type   = 6 ;
                            
                            // valueAt(2) and valueAt(0) are symbols 5 and 7 of the rule.
                            reducedValue.context = new MediaNode(lexer.position, (byte) 4, valueAt(2).context, valueAt(0).context);

                            reducedValue.context.value = valueAt(4).value;
                            break;
                        }

                    case 21:
                        {
                            // Rule 21 has length 6: the third symbol's value gets type 6 and the
                            // sixth symbol becomes the only child.
                            valueAt(3).value.type   = 6 ;
                            
                            reducedValue.context = new MediaNode(lexer.position, (byte) 4, valueAt(0).context);

                            reducedValue.context.value = valueAt(3).value;
                            break;
                        }

                    case 22:
                        // Rule 22 has length 7 and keeps only its last symbol, wrapped in a kind 4
                        // node that becomes the second child of a kind 93 node.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 93, new MediaNode((byte) 93), new MediaNode(lexer.position, (byte) 4, valueAt(0).context));
                        break;

                    case 23:
                        // Rule 23 has length 8; its sixth and eighth symbols become the children
                        // of the inner kind 4 node.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 93, new MediaNode((byte) 93), new MediaNode(lexer.position, (byte) 4, valueAt(2).context, valueAt(0).context));
                        break;

                    case 24:
                        {
                            // Rule 24 makes a leaf of kind 6 carrying the single token's value.
                            reducedValue.context = new MediaNode((byte) 6);
                            reducedValue.context.value = valueAt(0).value;
                            break;
                        }

                    case 25:
                        {
                            // Rule 25 has length 3: the first symbol's subtree becomes the child
                            // and the third symbol supplies the value.
                            reducedValue.context = new MediaNode(lexer.position, (byte) 6, valueAt(2).context );
                            reducedValue.context.value = valueAt(0).value;
                            break;
                        }

                    case 26:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 27:
                        // Rule 27 has length 2, so both of its symbols become the two children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 7, valueAt(1).context, valueAt(0).context);
                        break;

                    case 28:
                        // Rule 28 has length 4; its third symbol is the only child.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 8, valueAt(1).context);
                        break;

                    case 29:
                        reducedValue.context = new MediaNode((byte) 22);
                        break;

                    case 30:
                        // Rule 30 has length 5; its third symbol is the first child and a new kind
                        // 93 node the second.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 8, valueAt(2).context, new MediaNode((byte) 93));
                        break;

                    case 31:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 8, new MediaNode((byte) 93));
                        break;

                    case 32:
                        // Rule 32 has length 4; its third symbol is wrapped in a kind 9 node.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 9, valueAt(1).context);
                        break;

                    case 33:
                        reducedValue.context = new MediaNode((byte) 22);
                        break;

                    case 35:
                        // Rule 35 has length 6; symbols 4 and 6 become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 11, valueAt(2).context, valueAt(0).context);
                        break;

                    case 36:
                        {
                            MediaNode act ;
                            // Symbols 4 and 6 are first joined under a kind 90 node, which then
                            // becomes the first child of the kind 11 node beside symbol 8.
                            act = new MediaNode(lexer.position, (byte) 90, valueAt(4).context, valueAt(2).context);

                            reducedValue.context = new MediaNode( lexer.position, (byte) 11, act, valueAt(0).context );
                            break;
                        }

                    case 37:
                        // Rule 37 reports two messages, this one and the one from abort, and
                        // builds no node, so the nonterminal keeps the first symbol's context and
                        // parsing goes on.
                        reportError("Unreachable code portion");
                        abort();
                        break;

                    case 38:
                        {
                            // Rule 38 reports a warning but still builds the same shape as rule
                            // 36, with kind 43 for the inner node in place of kind 90.
                            reportError("Possible error in IF Expression (e.g. a=b instead of a==b)");     
                            MediaNode act = new MediaNode(lexer.position, (byte) 43
                                , valueAt(4).context
                                , valueAt(2).context );
                            reducedValue.context = new MediaNode(lexer.position, (byte) 11, act, valueAt(0).context);
                            break;
                        }

                    case 39:
                        // Rule 39 has length 6; symbols 4 and 6 become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 13, valueAt(2).context, valueAt(0).context);
                        break;

                    case 40:
                        // Rule 40 only reports; as with every rule that assigns nothing, the first
                        // symbol's context is passed up.
                        reportError("Unreachable code portion");
                        break;

                    case 41:
                        // Rule 41 reports and calls abort but builds nothing, so the first
                        // symbol's context is passed up.
                        reportError("Possible error in WHILE Expression (e.g. a=b instead of a==b)");
                        abort();
                        break;

                    case 42:
                        {
                            MediaNode act1, act2 ;
                            // Rule 42 has length 10; symbols 4 and 6 are joined under a kind 91
                            // node, symbols 8 and 10 under a kind 92 node, and those two become
                            // the children.
                            act1 = new MediaNode(lexer.position, (byte) 91, valueAt(6).context, valueAt(4).context);
                            act2 = new MediaNode(lexer.position, (byte) 92, valueAt(2).context, valueAt(0).context);
                            reducedValue.context =  new MediaNode(lexer.position, (byte) 12, act1, act2 );
                            break;
                        }

                    case 43:
                        {
                            MediaNode act1, act2, act3 ;
                            // Rule 43 has length 12; symbol 6 is first wrapped in a kind 9 node
                            // before being paired with symbol 8, and symbols 10 and 12 form the
                            // second pair.
                            act1 = new MediaNode(lexer.position, (byte) 9, valueAt(6).context);
                            act2 = new MediaNode(lexer.position, (byte) 91, act1, valueAt(4).context);
                            act3 = new MediaNode(lexer.position, (byte) 92, valueAt(2).context, valueAt(0).context);
                            reducedValue.context =  new MediaNode(lexer.position, (byte) 12, act2, act3 );
                            break;
                        }

                    case 44:
                        {
                            MediaNode act1;
                            // Rule 44 has length 8; symbols 4 and 6 form the kind 91 pair and
                            // symbol 8 is attached directly as the second child.
                            act1 = new MediaNode(lexer.position, (byte) 91, valueAt(4).context, valueAt(2).context);
                            reducedValue.context = new MediaNode(lexer.position, (byte) 12, act1, valueAt(0).context);
                            break;
                        }

                    case 45:
                        {
                            MediaNode act1, act2;
                            // Rule 45 has length 10; symbol 6 is wrapped in a kind 9 node and
                            // paired with symbol 8, and symbol 10 is the second child.
                            act1 = new MediaNode(lexer.position, (byte) 9, valueAt(4).context);
                            act2 = new MediaNode(lexer.position, (byte) 91, act1, valueAt(2).context);
                            reducedValue.context = new MediaNode(lexer.position, (byte) 12, act2, valueAt(0).context);
                            break;
                        }

                    case 46:
                        reducedValue.context = new MediaNode((byte) 14);
                        break;

                    case 47:
                        reducedValue.context = new MediaNode((byte) 15);
                        break;

                    case 48:
                        // Rule 48 has length 4; its third symbol is the only child.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 16, valueAt(1).context);
                        break;

                    case 49:
                        reducedValue.context = new MediaNode((byte) 16);
                        break;

                    case 51:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 52:
                        // Rule 52 has length 3; the first and third symbols become the two
                        // children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 18, valueAt(2).context, valueAt(0).context);
                        break;

                    case 53:
                        reducedValue.context = new MediaNode((byte) 19);
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 54:
                        {
                            MediaNode stCas = new MediaNode((byte) 19);
                            // Rule 54 has length 4: the first symbol's value goes into a kind 19
                            // leaf and the fourth symbol's subtree is its sibling under a kind 56
                            // node.
                            stCas.value = valueAt(3).value;
                            reducedValue.context = new MediaNode(lexer.position, (byte) 56, stCas, valueAt(0).context);
                            break ;
                        }

                    case 55:
                        reducedValue.context = new MediaNode((byte) 23);
                        // Rules 55, 56 and 57 build the same kind 23 leaf, each carrying the value
                        // of its single token.
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 56:
                        reducedValue.context = new MediaNode((byte) 23);
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 57:
                        reducedValue.context = new MediaNode((byte) 23);
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 58:
                        // Rule 58 has length 4 and passes its third symbol's subtree up unchanged.
                        reducedValue.context = valueAt(1).context;
                        break;

                    case 59:
                        reducedValue.context = new MediaNode((byte) 23);
                        // Rules 59 and 60 build their values here from a boolean, not from the
                        // token's box.
                        reducedValue.context.value = new ScriptVariant( true );
                        break;

                    case 60:
                        reducedValue.context = new MediaNode((byte) 23);
                        reducedValue.context.value = new ScriptVariant( false );
                        break;

                    case 61:
                        reducedValue.context = new MediaNode((byte) 23);
                        ScriptVariant emptyStringAttr;
                        emptyStringAttr = new ScriptVariant();
                        // The type is set directly after the no-argument constructor, and no token
                        // value is involved.
                        emptyStringAttr.type = 0 ;
                        reducedValue.context.value = emptyStringAttr;
                        break;

                    case 62:
                        reducedValue.context = new MediaNode((byte) 23);
                        ScriptVariant attr = new ScriptVariant();
                        attr.setString("this") ;
                        // The explicit assignment comes after setString, so the type is 1 whatever
                        // setString may have set.
                        attr.type = 1 ;
                        reducedValue.context.value = attr;
                        break;

                    case 63:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 64:
                        // Rule 64 has length 4; its first and third symbols become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 24, valueAt(3).context, valueAt(1).context);
                        break;

                    case 65:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 24, valueAt(2).context);
                        // Rule 65 has length 3: the first symbol's subtree is the child and the
                        // third symbol's value is attached to the node.
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 66:
                        // Rule 66 has length 4; its third and fourth symbols become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 47, valueAt(1).context, valueAt(0).context);
                        break;

                    case 67:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 68:
                        // Rule 68 has length 3 and keeps only its last symbol.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 25, valueAt(0).context);
                        break;

                    case 69:
                        // Rules 69 and 70 have length 2 and build the same kind 26 node from both
                        // symbols.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 26, valueAt(1).context, valueAt(0).context);
                        break;

                    case 70:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 26, valueAt(1).context, valueAt(0).context);
                        break;

                    case 71:
                        // Rule 71 has length 4; the first and third symbols become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 26, valueAt(3).context, valueAt(1).context);
                        break;

                    case 72:
                        // Rule 72 has length 3: the first symbol is the child and the third
                        // symbol's value is attached.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 26, valueAt(2).context);
                        reducedValue.context.value = valueAt(0).value;
                        break;

                    case 73:
                        reducedValue.context = new MediaNode((byte) 22);
                        break;

                    case 74:
                        // Rule 74 has length 4 and passes its third symbol up.
                        reducedValue.context = valueAt(1).context;
                        break;

                    case 75:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 76:
                        // Rule 76 has length 3; the first and third symbols become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 28, valueAt(2).context, valueAt(0).context);
                        break;

                    case 77:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 78:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 79:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 80:
                        // Rules 80 and 81 have length 2 and wrap their first symbol (valueAt(1))
                        // in a kind 67 or kind 66 node; rules 86 and 87 use the same two kinds but
                        // wrap their last symbol.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 67, valueAt(1).context);
                        break;

                    case 81:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 66, valueAt(1).context);
                        break;

                    case 82:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 83:
                        // Rules 83 to 91 each have length 3 but keep only their last symbol,
                        // wrapped in a one-child node of the kind given.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 87, valueAt(0).context);
                        break;

                    case 84:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 87, valueAt(0).context);
                        break;

                    case 85:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 88, valueAt(0).context);
                        break;

                    case 86:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 67, valueAt(0).context);
                        break;

                    case 87:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 66, valueAt(0).context);
                        break;

                    case 88:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 81, valueAt(0).context);
                        break;

                    case 89:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 82, valueAt(0).context);
                        break;

                    case 90:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 60, valueAt(0).context);
                        break;

                    case 91:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 59, valueAt(0).context);
                        break;

                    case 92:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 93:
                        // Rules 93 to 120 that build nodes all have length 3 and join the first
                        // and third symbols under a kind chosen by the rule; the odd-numbered
                        // pass-through cases between them have length 1.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 85, valueAt(2).context, valueAt(0).context);
                        break;

                    case 94:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 83, valueAt(2).context, valueAt(0).context);
                        break;

                    case 95:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 84, valueAt(2).context, valueAt(0).context);
                        break;

                    case 96:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 97:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 81, valueAt(2).context, valueAt(0).context);
                        break;

                    case 98:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 82, valueAt(2).context, valueAt(0).context);
                        break;

                    case 99:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 100:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 63, valueAt(2).context, valueAt(0).context);
                        break;

                    case 101:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 64, valueAt(2).context, valueAt(0).context);
                        break;

                    case 102:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 65, valueAt(2).context, valueAt(0).context);
                        break;

                    case 103:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 104:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 55, valueAt(2).context, valueAt(0).context);
                        break;

                    case 105:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 54, valueAt(2).context, valueAt(0).context);
                        break;

                    case 106:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 52, valueAt(2).context, valueAt(0).context);
                        break;

                    case 107:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 51, valueAt(2).context, valueAt(0).context);
                        break;

                    case 108:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 109:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 53, valueAt(2).context, valueAt(0).context);
                        break;

                    case 110:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 50, valueAt(2).context, valueAt(0).context);
                        break;

                    case 111:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 112:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 61, valueAt(2).context, valueAt(0).context);
                        break;

                    case 113:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 114:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 75, valueAt(2).context, valueAt(0).context);
                        break;

                    case 115:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 116:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 62, valueAt(2).context, valueAt(0).context);
                        break;

                    case 117:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 118:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 57, valueAt(2).context, valueAt(0).context);
                        break;

                    case 119:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 120:
                        reducedValue.context = new MediaNode(lexer.position, (byte) 58, valueAt(2).context, valueAt(0).context);
                        break;

                    case 121:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 122:
                        // Rule 122 has length 5 but builds a childless kind 22 node and keeps
                        // nothing from its symbols.
                        reducedValue.context = new MediaNode((byte) 22);
                        break;

                    case 123:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 124:
                        // Rule 124 has length 3, so reducedValue is the first symbol's box.
                        // setChildren must run first: it reads that box's context as a child
                        // before the next line replaces it with the middle node, which becomes the
                        // nonterminal's value.
                        valueAt(1).context.setChildren(valueAt(2).context, valueAt(0).context);
                        reducedValue.context = valueAt(1).context;
                        break;

                    case 125:
                        // Rules 125 to 136 all have length one and all reduce to nonterminal 18 in
                        // ruleLhs; each yields a childless node whose kind depends only on which
                        // rule matched.
                        reducedValue.context = new MediaNode((byte) 56);
                        break;

                    case 126:
                        reducedValue.context = new MediaNode((byte) 70);
                        break;

                    case 127:
                        reducedValue.context = new MediaNode((byte) 71);
                        break;

                    case 128:
                        reducedValue.context = new MediaNode((byte) 72);
                        break;

                    case 129:
                        reducedValue.context = new MediaNode((byte) 68);
                        break;

                    case 130:
                        reducedValue.context = new MediaNode((byte) 69);
                        break;

                    case 131:
                        reducedValue.context = new MediaNode((byte) 77);
                        break;

                    case 132:
                        reducedValue.context = new MediaNode((byte) 78);
                        break;

                    case 133:
                        reducedValue.context = new MediaNode((byte) 79);
                        break;

                    case 134:
                        reducedValue.context = new MediaNode((byte) 73);
                        break;

                    case 135:
                        reducedValue.context = new MediaNode((byte) 76);
                        break;

                    case 136:
                        reducedValue.context = new MediaNode((byte) 74);
                        break;

                    case 137:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 138:
                        // Rule 138 has length 3; its first and third symbols become the children.
                        reducedValue.context = new MediaNode(lexer.position, (byte) 45, valueAt(2).context, valueAt(0).context);
                        break;

                    case 139:
                        reducedValue.context = valueAt(0).context;
                        break;

                    case 140:
                        // Rule 140 is empty and produces a childless kind 22 node.
                        reducedValue.context = new MediaNode((byte) 22);
                        break;

                    case 141:
                        // Rule 141 is empty and is the default reduction of many states; it
                        // records the lexer's current position as a ScriptVariant in the box's
                        // value, which for an empty rule is the box valueAt(-1) returned.
                        reducedValue.value = new ScriptVariant( lexer.position );
                        break;

                    default:
                        break;
                }

                // GOTO new state

                popStates( symbolCount );
                // After the rule's L states are removed, the state now on top decides the goto; an
                // empty rule pops nothing, so the goto starts from the current state itself.
                currentState = stateAt(0) ;
                // The value stack drops by the same count, so the reduced box takes the place of
                // the right-hand boxes.
                popValues( symbolCount );
                // From here symbolCount holds the rule's left-hand nonterminal rather than its
                // length.
                symbolCount = ruleLhs [ action ] ;

                // Reaching state 0 with nonterminal 0, which only rules 1 and 2 produce, means a
                // complete input has been reduced.
                if ( currentState == 0  && symbolCount == 0 )
                {
                    // the start symbol was reduced: accept at end of input
                    currentState  = 1 ;
                    // State 1 is pushed with the finished box. In state 1 shiftDefault, shiftBase
                    // and reduceBase are all 0, so any token still left after this point goes
                    // straight to error handling.
                    pushState( currentState );
                    pushValue( reducedValue );

                    if ( lookahead < 0 ) 
                    {
                        // A token is read here if none is pending, because acceptance depends on
                        // the input being exhausted.
                        lookahead = nextToken ();
                        if ( lookahead < 0 ) lookahead = 0;
                    }
                    // Only end of input accepts; a pending token sends the loop back to state 1
                    // with that token.
                    if ( lookahead == 0 ) 
                    {
                        return 0;
                    }
                    continue ;
                }

                // Gotos use the same packed arrays, indexed by nonterminal base plus the exposed
                // state and checked against that state. For example rule 27 reduces to nonterminal
                // 14, whose gotoBase is 0, so the table is skipped and reduceGoto[14], state 157,
                // is used from any exposed state.
                action = gotoBase [ symbolCount];

                if ( action != 0
                        && (action += currentState) >= 0
                        && action <= 1875
                        && actionChecks [ action ] == currentState ) 
                {        
                    // The goto slot holds the state to enter after this nonterminal.
                    currentState = actionTargets [ action ] ;
                }
                else
                {
                    // Without a matching slot the nonterminal's default goto applies regardless of
                    // the exposed state.
                    currentState = reduceGoto[symbolCount];
                }
                // The goto state and the reduced box are pushed together, restoring equal stack
                // heights.
                pushState( currentState );

                pushValue( reducedValue );
            }
        }
    }

    /**
     * Fills actionTargets, whose slots serve shift, reduce and goto lookups alike: a slot reached
     * from shiftBase or gotoBase holds a state, one reached from reduceBase holds a rule number.
     * Which meaning applies depends only on which base array produced the index, and actionChecks
     * decides whether a slot belongs to the lookup at all.
     */
    private static void initActionTables() {
        actionTargets = new short[]{69, 35, 114, 156, 225, 242, 246, 139, 202, 91, 90, 91, 91, 150, 209, 153, 141, 209, 71, 72, 73,
                164, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 53, 85, 260, 86, 87, 88, 89, 133, 169, 132, 271, 171,
                273, 204, 100, 129, 92, 139, 53, 203, 230, 210, 67, 134, 261, 226, 226, 281, 102, 214, 215, 8, 91, 236,
                127, 6, 7, 130, 165, 194, 53, 199, 207, 8, 136, 68, 21, 135, 137, 12, 68, 21, 15, 131, 166, 17, 13, 128,
                14, 108, 141, 212, 112, 22, 15, 201, 16, 17, 231, 18, 28, 29, 30, 31, 32, 22, 23, 229, 142, 25, 91, 191,
                28, 29, 30, 31, 32, 109, 110, 168, 109, 113, 108, 118, 108, 235, 108, 143, 91, 238, 68, 21, 68, 21, 119,
                108, 108, 108, 108, 180, 181, 182, 183, 250, 251, 216, 163, 108, 69, 254, 255, 245, 194, 177, 178, 179,
                108, 139, 140, 108, 108, 197, 144, 145, 146, 218, 149, 91, 151, 208, 108, 158, 239, 162, 159, 240, 108,
                272, 108, 175, 176, 274, 275, 276, 121, 121, 121, 121, 270, 194, 248, 194, 280, 249, 282, 184, 185, 241,
                284, 69, 172, 173, 174, 222, 167, 121, 194, 252, 259, 253, 96, 249, 96, 256, 96, 170, 96, 257, 96, 247,
                96, 192, 220, 96, 96, 96, 96, 121, 221, 91, 262, 69, 115, 91, 277, 96, 258, 91, 224, 96, 96, 219, 264,
                91, 96, 96, 228, 96, 96, 232, 96, 96, 234, 269, 35, 116, 21, 117, 96, 123, 124, 263, 96, 265, 96, 125,
                96, 120, 35, 121, 126, 122, 266, 35, 35, 35, 267, 268, 278, 279, 35, 1, 35, 35, 35, 138, 138, 35, 35,
                283, 138, 138, 138, 2, 138, 35, 138, 35, 140, 138, 124, 138, 140, 35, 243, 35, 35, 233, 35, 244, 147,
                35, 35, 35, 35, 35, 148, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 186, 138, 138, 138, 138, 138, 138, 138,
                138, 138, 138, 138, 138, 138, 138, 138, 138, 138, 138, 138, 188, 187, 3, 117, 117, 117, 117, 195, 189,
                200, 190, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 5, 6, 7, 117, 0, 0, 117, 117, 213, 8, 9, 10, 0, 0, 11, 12, 0, 0,
                0, 0, 0, 0, 13, 117, 14, 117, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 19, 20, 21, 22, 23, 154, 24, 25,
                26, 27, 28, 29, 30, 31, 32, 33, 0, 0, 0, 4, 0, 0, 0, 0, 5, 6, 7, 0, 0, 0, 0, 155, 0, 8, 9, 0, 0, 0, 11,
                12, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 19, 20, 21, 22, 23, 205, 24,
                25, 26, 27, 28, 29, 30, 31, 32, 33, 0, 0, 0, 4, 0, 0, 0, 0, 5, 6, 7, 0, 0, 0, 0, 206, 0, 8, 9, 0, 0, 0,
                11, 12, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 19, 20, 21, 22, 23, 237,
                24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 0, 0, 0, 4, 0, 0, 0, 0, 5, 6, 7, 0, 0, 0, 0, 0, 0, 8, 9, 0, 0,
                0, 11, 12, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 19, 20, 21, 22, 23,
                0, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 67, 0, 67,
                67, 67, 67, 0, 67, 0, 67, 67, 0, 0, 0, 67, 0, 0, 0, 67, 67, 0, 67, 0, 67, 67, 0, 67, 67, 0, 67, 67, 67,
                67, 67, 67, 67, 0, 67, 0, 0, 0, 67, 67, 67, 0, 67, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78,
                0, 78, 78, 78, 78, 0, 78, 0, 78, 78, 0, 0, 0, 78, 0, 0, 0, 78, 78, 0, 78, 0, 78, 78, 0, 78, 78, 0, 78,
                78, 78, 78, 78, 78, 78, 0, 78, 0, 0, 0, 78, 78, 78, 79, 78, 79, 0, 79, 0, 79, 0, 79, 0, 79, 0, 0, 79,
                79, 79, 79, 0, 0, 0, 79, 0, 0, 0, 0, 79, 0, 0, 0, 79, 79, 0, 0, 0, 79, 79, 0, 79, 79, 0, 79, 79, 0, 79,
                0, 79, 0, 98, 79, 98, 0, 98, 79, 98, 79, 98, 79, 98, 0, 0, 98, 98, 98, 98, 0, 0, 0, 0, 119, 119, 119,
                119, 98, 0, 0, 0, 98, 98, 0, 0, 0, 98, 98, 0, 98, 98, 0, 98, 98, 119, 0, 0, 97, 119, 97, 98, 97, 0, 97,
                98, 97, 98, 97, 98, 0, 97, 97, 97, 97, 119, 0, 119, 0, 120, 120, 120, 120, 97, 0, 0, 0, 97, 97, 0, 0, 0,
                97, 97, 0, 97, 97, 0, 97, 97, 120, 79, 0, 79, 120, 79, 97, 79, 0, 79, 97, 79, 97, 0, 97, 0, 0, 79, 0, 0,
                120, 79, 120, 0, 0, 0, 79, 0, 0, 0, 79, 79, 0, 0, 0, 0, 79, 0, 79, 79, 0, 79, 79, 0, 79, 0, 79, 0, 99,
                79, 99, 0, 99, 79, 99, 79, 99, 79, 99, 0, 0, 99, 99, 99, 99, 0, 0, 0, 0, 0, 0, 0, 0, 99, 0, 0, 0, 99,
                99, 0, 0, 0, 99, 99, 0, 99, 99, 0, 99, 0, 0, 0, 0, 100, 0, 100, 99, 100, 0, 100, 0, 100, 99, 100, 99, 0,
                100, 100, 100, 100, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 100, 100, 0, 0, 0, 100, 100, 0, 100, 100, 0,
                100, 0, 0, 0, 0, 101, 0, 101, 100, 101, 0, 101, 0, 101, 100, 101, 100, 0, 101, 101, 101, 101, 0, 0, 0,
                0, 0, 0, 0, 0, 101, 0, 0, 0, 101, 101, 0, 0, 0, 101, 101, 0, 101, 101, 0, 101, 0, 0, 0, 0, 102, 0, 102,
                101, 102, 0, 102, 0, 102, 101, 102, 101, 0, 102, 102, 102, 102, 0, 0, 0, 0, 0, 0, 0, 0, 102, 0, 0, 0,
                102, 102, 0, 0, 0, 102, 102, 0, 102, 102, 0, 102, 0, 0, 0, 0, 103, 0, 103, 102, 103, 0, 0, 0, 0, 102, 0,
                102, 0, 103, 103, 103, 103, 0, 0, 0, 0, 0, 0, 0, 0, 103, 0, 0, 0, 103, 103, 0, 0, 0, 103, 103, 0, 103,
                103, 0, 103, 0, 0, 0, 0, 105, 0, 105, 103, 105, 0, 0, 0, 0, 103, 0, 103, 0, 105, 105, 105, 105, 0, 0, 0,
                0, 0, 0, 0, 0, 105, 0, 0, 0, 105, 105, 0, 0, 0, 105, 105, 0, 105, 105, 0, 105, 0, 0, 0, 0, 107, 0, 107,
                105, 107, 0, 0, 0, 0, 105, 0, 105, 0, 107, 107, 107, 107, 0, 0, 0, 0, 0, 0, 0, 0, 107, 0, 0, 0, 107,
                107, 0, 0, 0, 107, 107, 0, 107, 107, 0, 107, 0, 0, 0, 0, 104, 0, 104, 107, 104, 0, 0, 0, 0, 107, 0, 107,
                0, 104, 104, 104, 104, 0, 0, 0, 0, 0, 0, 0, 0, 104, 0, 0, 0, 104, 104, 0, 0, 0, 104, 104, 0, 104, 104,
                0, 104, 0, 0, 0, 0, 106, 0, 106, 104, 106, 0, 0, 0, 0, 104, 0, 104, 0, 106, 106, 106, 106, 0, 0, 0, 0,
                0, 0, 0, 0, 106, 0, 0, 0, 106, 106, 0, 0, 0, 106, 106, 0, 106, 106, 0, 106, 0, 0, 0, 0, 109, 0, 109,
                106, 109, 0, 0, 0, 0, 106, 0, 106, 0, 109, 109, 109, 109, 0, 0, 0, 0, 0, 0, 0, 0, 109, 110, 0, 110, 0,
                110, 111, 0, 111, 109, 111, 0, 109, 109, 110, 110, 110, 110, 0, 111, 111, 111, 111, 109, 0, 0, 110, 0,
                0, 109, 0, 109, 112, 0, 112, 110, 112, 0, 110, 110, 111, 0, 0, 111, 111, 112, 112, 112, 112, 110, 0, 0,
                0, 0, 0, 110, 0, 110, 0, 0, 111, 0, 111, 0, 0, 0, 112, 0, 0, 112, 112, 0, 60, 60, 60, 60, 60, 60, 60,
                60, 60, 60, 60, 60, 60, 0, 112, 0, 112, 60, 0, 60, 0, 60, 60, 60, 0, 0, 60, 0, 0, 0, 60, 60, 0, 60, 0,
                0, 60, 0, 60, 60, 0, 60, 60, 60, 60, 60, 60, 60, 0, 60, 0, 60, 60, 60, 60, 60, 79, 0, 79, 0, 79, 0, 79,
                0, 79, 0, 79, 0, 0, 79, 0, 0, 79, 0, 0, 0, 79, 0, 0, 0, 0, 79, 0, 0, 0, 79, 79, 0, 0, 0, 0, 79, 0, 79,
                79, 0, 79, 79, 0, 79, 0, 79, 0, 93, 79, 94, 0, 95, 79, 96, 79, 97, 0, 98, 0, 99, 0, 0, 0, 0, 0, 0, 100,
                0, 0, 101, 0, 0, 0, 0, 0, 0, 0, 93, 0, 94, 102, 95, 223, 96, 0, 97, 0, 98, 0, 99, 103, 113, 104, 113,
                105, 0, 100, 0, 0, 101, 0, 106, 113, 113, 113, 113, 0, 0, 0, 0, 102, 0, 0, 0, 0, 0, 0, 0, 0, 0, 103, 0,
                104, 113, 105, 115, 113, 113, 114, 0, 114, 106, 0, 0, 115, 115, 115, 115, 116, 114, 114, 114, 114, 113,
                0, 113, 0, 116, 116, 116, 116, 0, 0, 0, 0, 115, 0, 0, 115, 115, 114, 0, 0, 114, 114, 0, 0, 0, 116, 0, 0,
                116, 116, 6, 7, 115, 0, 115, 0, 0, 114, 8, 114, 0, 0, 0, 0, 12, 116, 0, 116, 0, 0, 0, 13, 0, 14, 0, 0,
                0, 0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 0, 152, 0, 22, 23, 0, 0, 25, 6, 7, 28, 29, 30, 31, 32, 0, 8, 0, 0,
                0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 0, 6, 7, 22, 23, 0,
                193, 25, 0, 8, 28, 29, 30, 31, 32, 12, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18,
                0, 0, 0, 6, 7, 22, 23, 0, 0, 25, 0, 198, 28, 29, 30, 31, 32, 12, 0, 0, 0, 0, 0, 0, 13, 0, 14, 0, 0, 0,
                0, 0, 15, 0, 16, 17, 0, 18, 0, 0, 0, 6, 7, 22, 23, 0, 0, 25, 0, 211, 28, 29, 30, 31, 32, 12, 0, 0, 0, 0,
                0, 0, 13, 0, 14, 0, 0, 0, 0, 0, 15, 0, 16, 17, 0, 18, 118, 118, 118, 118, 0, 22, 23, 0, 0, 25, 0, 0, 28,
                29, 30, 31, 32, 0, 0, 0, 0, 118, 0, 0, 118, 118, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 118, 0,
                118};
    }

    /**
     * Fills actionChecks with, for each slot, the token or, for gotos, the state that must match
     * for the slot to apply. Unused slots hold -1, which can never match because lookahead is
     * forced to 0 or above and states are never negative.
     */
    private static void initCheckTables() {
        actionChecks = new short[]{3, 0, 51, 85, 271, 271, 224, 271, 271, 274, 308, 274, 274, 82, 274, 84, 257, 274, 5, 6, 7, 90,
                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 274, 21, 292, 23, 24, 25, 26, 296, 110, 295, 261, 113, 263,
                282, 276, 258, 314, 314, 292, 314, 200, 314, 286, 312, 314, 325, 325, 278, 290, 271, 271, 284, 274, 213,
                283, 276, 277, 260, 91, 141, 314, 143, 157, 284, 314, 314, 315, 67, 314, 290, 314, 315, 305, 262, 107,
                308, 297, 306, 299, 280, 308, 163, 280, 316, 305, 147, 307, 308, 282, 310, 323, 324, 325, 326, 327, 316,
                317, 271, 325, 320, 274, 134, 323, 324, 325, 326, 327, 308, 309, 109, 308, 309, 258, 299, 260, 271, 262,
                308, 274, 214, 314, 315, 314, 315, 310, 271, 272, 273, 274, 123, 124, 125, 126, 228, 229, 168, 308, 283,
                154, 234, 235, 223, 224, 120, 121, 122, 292, 72, 73, 295, 296, 308, 77, 78, 79, 272, 81, 274, 83, 159,
                306, 86, 271, 88, 325, 274, 312, 262, 314, 118, 119, 266, 267, 268, 271, 272, 273, 274, 260, 261, 271,
                263, 277, 274, 279, 127, 128, 220, 283, 205, 115, 116, 117, 193, 325, 292, 278, 230, 271, 232, 258, 274,
                260, 236, 262, 325, 264, 240, 266, 225, 268, 325, 273, 271, 272, 273, 274, 314, 308, 274, 271, 237, 278,
                274, 271, 283, 242, 274, 314, 287, 288, 272, 248, 274, 292, 293, 271, 295, 296, 257, 298, 299, 271, 259,
                256, 301, 315, 303, 306, 287, 288, 314, 310, 325, 312, 293, 314, 264, 270, 266, 298, 268, 281, 275, 276,
                277, 271, 271, 314, 271, 282, 0, 284, 285, 286, 72, 73, 289, 290, 271, 77, 78, 79, 0, 81, 297, 83, 299,
                314, 86, 274, 88, 271, 305, 221, 307, 308, 209, 310, 222, 80, 313, 314, 315, 316, 317, 80, 319, 320,
                321, 322, 323, 324, 325, 326, 327, 328, 129, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126,
                127, 128, 129, 130, 131, 132, 133, 131, 130, 256, 271, 272, 273, 274, 141, 132, 143, 133, -1, -1, -1,
                -1, -1, 270, -1, -1, -1, -1, 275, 276, 277, 292, -1, -1, 295, 296, 163, 284, 285, 286, -1, -1, 289, 290,
                -1, -1, -1, -1, -1, -1, 297, 312, 299, 314, -1, -1, -1, -1, 305, -1, 307, 308, -1, 310, -1, -1, 313,
                314, 315, 316, 317, 256, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, -1, -1, -1, 270, -1, -1, -1,
                -1, 275, 276, 277, -1, -1, -1, -1, 282, -1, 284, 285, -1, -1, -1, 289, 290, -1, -1, -1, -1, -1, -1, 297,
                -1, 299, -1, -1, -1, -1, -1, 305, -1, 307, 308, -1, 310, -1, -1, 313, 314, 315, 316, 317, 256, 319, 320,
                321, 322, 323, 324, 325, 326, 327, 328, -1, -1, -1, 270, -1, -1, -1, -1, 275, 276, 277, -1, -1, -1, -1,
                282, -1, 284, 285, -1, -1, -1, 289, 290, -1, -1, -1, -1, -1, -1, 297, -1, 299, -1, -1, -1, -1, -1, 305,
                -1, 307, 308, -1, 310, -1, -1, 313, 314, 315, 316, 317, 256, 319, 320, 321, 322, 323, 324, 325, 326,
                327, 328, -1, -1, -1, 270, -1, -1, -1, -1, 275, 276, 277, -1, -1, -1, -1, -1, -1, 284, 285, -1, -1, -1,
                289, 290, -1, -1, -1, -1, -1, -1, 297, -1, 299, -1, -1, -1, -1, -1, 305, -1, 307, 308, -1, 310, -1, -1,
                313, 314, 315, 316, 317, -1, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 257, 258, 259, 260, 261,
                262, 263, 264, 265, 266, 267, 268, 269, -1, 271, 272, 273, 274, -1, 276, -1, 278, 279, -1, -1, -1, 283,
                -1, -1, -1, 287, 288, -1, 290, -1, 292, 293, -1, 295, 296, -1, 298, 299, 300, 301, 302, 303, 304, -1,
                306, -1, -1, -1, 310, 311, 312, -1, 314, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268,
                269, -1, 271, 272, 273, 274, -1, 276, -1, 278, 279, -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, 290, -1,
                292, 293, -1, 295, 296, -1, 298, 299, 300, 301, 302, 303, 304, -1, 306, -1, -1, -1, 310, 311, 312, 258,
                314, 260, -1, 262, -1, 264, -1, 266, -1, 268, -1, -1, 271, 272, 273, 274, -1, -1, -1, 278, -1, -1, -1,
                -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, 299, -1, 301, -1, 303, -1,
                258, 306, 260, -1, 262, 310, 264, 312, 266, 314, 268, -1, -1, 271, 272, 273, 274, -1, -1, -1, -1, 271,
                272, 273, 274, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, 299, 292, -1, -1,
                258, 296, 260, 306, 262, -1, 264, 310, 266, 312, 268, 314, -1, 271, 272, 273, 274, 312, -1, 314, -1,
                271, 272, 273, 274, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, 299, 292,
                258, -1, 260, 296, 262, 306, 264, -1, 266, 310, 268, 312, -1, 314, -1, -1, 274, -1, -1, 312, 278, 314,
                -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, -1, 293, -1, 295, 296, -1, 298, 299, -1, 301, -1,
                303, -1, 258, 306, 260, -1, 262, 310, 264, 312, 266, 314, 268, -1, -1, 271, 272, 273, 274, -1, -1, -1,
                -1, -1, -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1,
                -1, 258, -1, 260, 306, 262, -1, 264, -1, 266, 312, 268, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1,
                -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258,
                -1, 260, 306, 262, -1, 264, -1, 266, 312, 268, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1,
                -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1,
                260, 306, 262, -1, 264, -1, 266, 312, 268, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1,
                283, -1, -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1, 260,
                306, 262, -1, -1, -1, -1, 312, -1, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1, 283, -1,
                -1, -1, 287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1, 260, 306, 262,
                -1, -1, -1, -1, 312, -1, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1, 283, -1, -1, -1,
                287, 288, -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1, 260, 306, 262, -1, -1,
                -1, -1, 312, -1, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1, 283, -1, -1, -1, 287, 288,
                -1, -1, -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1, 260, 306, 262, -1, -1, -1, -1,
                312, -1, 314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, -1,
                -1, 292, 293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1, 260, 306, 262, -1, -1, -1, -1, 312, -1,
                314, -1, 271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, 292,
                293, -1, 295, 296, -1, 298, -1, -1, -1, -1, 258, -1, 260, 306, 262, -1, -1, -1, -1, 312, -1, 314, -1,
                271, 272, 273, 274, -1, -1, -1, -1, -1, -1, -1, -1, 283, 258, -1, 260, -1, 262, 258, -1, 260, 292, 262,
                -1, 295, 296, 271, 272, 273, 274, -1, 271, 272, 273, 274, 306, -1, -1, 283, -1, -1, 312, -1, 314, 258,
                -1, 260, 292, 262, -1, 295, 296, 292, -1, -1, 295, 296, 271, 272, 273, 274, 306, -1, -1, -1, -1, -1,
                312, -1, 314, -1, -1, 312, -1, 314, -1, -1, -1, 292, -1, -1, 295, 296, -1, 257, 258, 259, 260, 261, 262,
                263, 264, 265, 266, 267, 268, 269, -1, 312, -1, 314, 274, -1, 276, -1, 278, 279, 280, -1, -1, 283, -1,
                -1, -1, 287, 288, -1, 290, -1, -1, 293, -1, 295, 296, -1, 298, 299, 300, 301, 302, 303, 304, -1, 306,
                -1, 308, 309, 310, 311, 312, 258, -1, 260, -1, 262, -1, 264, -1, 266, -1, 268, -1, -1, 271, -1, -1, 274,
                -1, -1, -1, 278, -1, -1, -1, -1, 283, -1, -1, -1, 287, 288, -1, -1, -1, -1, 293, -1, 295, 296, -1, 298,
                299, -1, 301, -1, 303, -1, 257, 306, 259, -1, 261, 310, 263, 312, 265, -1, 267, -1, 269, -1, -1, -1, -1,
                -1, -1, 276, -1, -1, 279, -1, -1, -1, -1, -1, -1, -1, 257, -1, 259, 290, 261, 292, 263, -1, 265, -1,
                267, -1, 269, 300, 260, 302, 262, 304, -1, 276, -1, -1, 279, -1, 311, 271, 272, 273, 274, -1, -1, -1,
                -1, 290, -1, -1, -1, -1, -1, -1, -1, -1, -1, 300, -1, 302, 292, 304, 262, 295, 296, 260, -1, 262, 311,
                -1, -1, 271, 272, 273, 274, 262, 271, 272, 273, 274, 312, -1, 314, -1, 271, 272, 273, 274, -1, -1, -1,
                -1, 292, -1, -1, 295, 296, 292, -1, -1, 295, 296, -1, -1, -1, 292, -1, -1, 295, 296, 276, 277, 312, -1,
                314, -1, -1, 312, 284, 314, -1, -1, -1, -1, 290, 312, -1, 314, -1, -1, -1, 297, -1, 299, -1, -1, -1, -1,
                -1, 305, -1, 307, 308, -1, 310, -1, -1, -1, 314, -1, 316, 317, -1, -1, 320, 276, 277, 323, 324, 325,
                326, 327, -1, 284, -1, -1, -1, -1, -1, 290, -1, -1, -1, -1, -1, -1, 297, -1, 299, -1, -1, -1, -1, -1,
                305, -1, 307, 308, -1, 310, -1, -1, -1, 276, 277, 316, 317, -1, 319, 320, -1, 284, 323, 324, 325, 326,
                327, 290, -1, -1, -1, -1, -1, -1, 297, -1, 299, -1, -1, -1, -1, -1, 305, -1, 307, 308, -1, 310, -1, -1,
                -1, 276, 277, 316, 317, -1, -1, 320, -1, 284, 323, 324, 325, 326, 327, 290, -1, -1, -1, -1, -1, -1, 297,
                -1, 299, -1, -1, -1, -1, -1, 305, -1, 307, 308, -1, 310, -1, -1, -1, 276, 277, 316, 317, -1, -1, 320,
                -1, 284, 323, 324, 325, 326, 327, 290, -1, -1, -1, -1, -1, -1, 297, -1, 299, -1, -1, -1, -1, -1, 305,
                -1, 307, 308, -1, 310, 271, 272, 273, 274, -1, 316, 317, -1, -1, 320, -1, -1, 323, 324, 325, 326, 327,
                -1, -1, -1, -1, 292, -1, -1, 295, 296, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 312,
                -1, 314};
    }


}
