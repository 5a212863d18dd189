/*
 * Turns an expression string into a tree of DipNode lambdas by recursive descent, one method per
 * grammar level, with pos as the shared cursor that each method advances past what it consumed.
 * Parsing and evaluation are split: the parse methods build closures that capture their operand
 * nodes and the position just after their operator, and evaluation later runs those closures
 * against whatever XcnfParams is passed in. Variable handles are fixed at parse time through the
 * parser's own params, so the params used at evaluation must resolve the same handles. Parse
 * errors report the current cursor; evaluation errors report the captured position.
 */
package xcnf.core.dip;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Objects;

/**
 * Parses expressions over the values of a view model row, for access rules, selectors, list of
 * values editors and links.
 * <p>
 * Grammar, lowest precedence first:
 * <pre>
 * expr    := or [ '?' expr ':' expr ]
 * or      := and { ('||' | 'or') and }
 * and     := not { ('&amp;&amp;' | 'and') not }
 * not     := ('!' | 'not') not | compare
 * compare := sum [ ('=' | '==' | '!=' | '&lt;&gt;' | '&lt;' | '&lt;=' | '&gt;' | '&gt;=') sum ]
 * sum     := product { ('+' | '-') product }
 * product := unary { ('*' | '/' | '%') unary }
 * unary   := '-' unary | primary
 * primary := number | string | 'true' | 'false' | 'null' | variable | '(' expr ')'
 * variable:= [ '$' | '@' ] name
 * </pre>
 * Numbers without a point are Integer (Long if they don't fit), with a point Double. Strings stand
 * in single or double quotes; a doubled quote stands for itself. Names start with a letter or '_'
 * and go on with letters, digits, '_' and '.'. A variable's escape character (' ' for a plain
 * name, '$' and '@') and name are resolved by the {@link XcnfParams} given to the parser; a
 * variable that the parameters call static is resolved once while parsing.
 * <p>
 * Null propagates through arithmetic; '+' with a string operand concatenates (null counting as
 * empty). '=' and '!=' compare any values (null equals only null); the order comparisons need two
 * numbers, two strings, two dates or two booleans and are false when an operand is null. The
 * logical operators and '?' take booleans, null counting as false.
 * <p>
 * A malformed expression, an empty one, or text left after a complete expression makes
 * {@link #parseExpr(String, XcnfParams)} throw a {@link DipException} whose message names the
 * position (counted from 0) and the expression.
 */
public final class DipParser {

    /**
     * The whole expression text, kept for the position and text in every error message.
     */
    private final String expr;
    private final XcnfParams params;
    /**
     * Cursor into expr, advanced by every parse method; it only moves back when an unterminated
     * string resets it to the opening quote.
     */
    private int pos;

    /**
     * Each parser serves a single parseExpr call, so pos starts at 0.
     */
    private DipParser(final String expr, final XcnfParams params) {
        this.expr = expr;
        this.params = params;
    }

    /**
     * Parses an expression.
     *
     * @param expr the expression
     * @param params resolves the variables of the expression, now and when it is evaluated
     * @return the root node of the expression
     * @throws DipException if the expression is malformed or names an unknown variable
     */
    public static DipNode parseExpr(final String expr, final XcnfParams params) throws DipException {
        // Rejects null and whitespace-only text before any parsing, with a message that has no
        // position.
        if (expr == null || expr.isBlank()) {
            throw new DipException("DIP: empty expression");
        }
        DipParser parser = new DipParser(expr, params);
        DipNode node = parser.parseConditional();
        // Trailing blanks are allowed; anything else left over means the top-level expression
        // ended early, e.g. 'a b' stops after 'a' and fails with unexpected 'b' at position 2.
        parser.skipBlanks();
        if (parser.pos < expr.length()) {
            throw parser.error("unexpected '" + expr.charAt(parser.pos) + "'");
        }
        return node;
    }

    /**
     * @return the type code of a value, see {@link DipValue}; {@link DipValue#NULL} for null
     */
    public static int getDipType(final Object obj) {
        // The checks run from the narrowest types: Byte and Short count as INTEGER, BigInteger as
        // LONG, and any other Number, such as Double, Float or BigDecimal, as DOUBLE; Character
        // counts as STRING and anything unmatched as OBJECT.
        if (obj == null) {
            return DipValue.NULL;
        }
        if (obj instanceof Integer || obj instanceof Short || obj instanceof Byte) {
            return DipValue.INTEGER;
        }
        if (obj instanceof Boolean) {
            return DipValue.BOOLEAN;
        }
        if (obj instanceof Long || obj instanceof BigInteger) {
            return DipValue.LONG;
        }
        if (obj instanceof Number) {
            return DipValue.DOUBLE;
        }
        if (obj instanceof Date) {
            return DipValue.DATE;
        }
        if (obj instanceof String || obj instanceof Character) {
            return DipValue.STRING;
        }
        return DipValue.OBJECT;
    }

    /* ---------------------------------------------------------------- parsing */

    private DipException error(final String message) {
        // Parse errors report the cursor where parsing stopped, so the position points at the
        // offending character.
        return new DipException("DIP: " + message + " at position " + pos + " in '" + expr + "'");
    }

    private void skipBlanks() {
        // Uses Character.isWhitespace, so tabs and line breaks separate tokens just like spaces.
        while (pos < expr.length() && Character.isWhitespace(expr.charAt(pos))) {
            pos++;
        }
    }

    /** Consumes the symbol if it stands next. */
    private boolean accept(final String symbol) {
        skipBlanks();
        // A plain prefix match: accept("<") would also match the start of "<=", which is why
        // callers try longer symbols first.
        if (!expr.startsWith(symbol, pos)) {
            return false;
        }
        pos += symbol.length();
        return true;
    }

    /** Consumes the word (case-insensitive) if it stands next as a whole word. */
    private boolean acceptWord(final String word) {
        skipBlanks();
        int end = pos + word.length();
        // Case-insensitive, and the next character must not continue a name, so 'OR' and 'Or'
        // match 'or' while 'order' or 'or.x' do not.
        if (end > expr.length() || !expr.regionMatches(true, pos, word, 0, word.length())
                || (end < expr.length() && isNamePart(expr.charAt(end)))) {
            return false;
        }
        pos = end;
        return true;
    }

    private static boolean isNameStart(final char c) {
        return Character.isLetter(c) || c == '_';
    }

    /**
     * A '.' may continue but not start a name, so 'a.b' is one name and '.b' is no name at all.
     */
    private static boolean isNamePart(final char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /**
     * Right-recursive: 'a ? b : c ? d : e' groups as 'a ? b : (c ? d : e)'; the condition is
     * parsed at the or level, so a conditional inside a condition needs parentheses.
     */
    private DipNode parseConditional() throws DipException {
        DipNode condition = parseOr();
        if (!accept("?")) {
            return condition;
        }
        DipNode whenTrue = parseConditional();
        if (!accept(":")) {
            throw error("':' expected");
        }
        DipNode whenFalse = parseConditional();
        // Only the chosen branch is evaluated, so a type error in the other branch stays unseen; a
        // null condition picks the false branch.
        return p -> isTrue(condition.evaluate(p)) ? whenTrue.evaluate(p) : whenFalse.evaluate(p);
    }

    private DipNode parseOr() throws DipException {
        DipNode left = parseAnd();
        // The loop builds a left-leaning chain, 'a or b or c' becoming (a or b) or c; l copies
        // left because the lambda can only capture an effectively final variable.
        while (accept("||") || acceptWord("or")) {
            DipNode l = left;
            DipNode right = parseAnd();
            // Java's || short-circuits, so right is not evaluated once left is true, and a
            // non-boolean right then causes no error.
            left = p -> new DipValue(Boolean.valueOf(isTrue(l.evaluate(p)) || isTrue(right.evaluate(p))));
        }
        return left;
    }

    private DipNode parseAnd() throws DipException {
        DipNode left = parseNot();
        while (accept("&&") || acceptWord("and")) {
            DipNode l = left;
            DipNode right = parseNot();
            // Same short-circuit as or: when left is false or null, right is never evaluated.
            left = p -> new DipValue(Boolean.valueOf(isTrue(l.evaluate(p)) && isTrue(right.evaluate(p))));
        }
        return left;
    }

    private DipNode parseNot() throws DipException {
        skipBlanks();
        // The '!' of '!=' is not taken as negation; 'not' must be a whole word, so a name like
        // 'notes' stays a variable.
        boolean bang = expr.startsWith("!", pos) && !expr.startsWith("!=", pos);
        if (bang) {
            pos++;
        }
        if (bang || acceptWord("not")) {
            DipNode operand = parseNot();
            return p -> new DipValue(Boolean.valueOf(!isTrue(operand.evaluate(p))));
        }
        return parseCompare();
    }

    private DipNode parseCompare() throws DipException {
        DipNode left = parseSum();
        // Two-character operators come first so '<=' isn't read as '<' followed by an operand
        // starting with '='. Only one comparison is parsed, so in 'a < b < c' the second '<' is
        // left over and parseExpr fails.
        String[] operators = {"==", "!=", "<>", "<=", ">=", "=", "<", ">"};
        for (String operator : operators) {
            if (accept(operator)) {
                // The position just after the operator, which evaluation errors of this comparison
                // report.
                int at = pos;
                DipNode right = parseSum();
                return p -> new DipValue(Boolean.valueOf(compare(operator, left.evaluate(p), right.evaluate(p), at)));
            }
        }
        return left;
    }

    private DipNode parseSum() throws DipException {
        DipNode left = parseProduct();
        while (true) {
            char operator;
            if (accept("+")) {
                operator = '+';
            } else if (accept("-")) {
                operator = '-';
            } else {
                return left;
            }
            // Addition and subtraction group to the left: '5 - 2 - 1' is (5 - 2) - 1 = 2.
            int at = pos;
            DipNode l = left;
            DipNode right = parseProduct();
            left = p -> arithmetic(operator, l.evaluate(p), right.evaluate(p), at);
        }
    }

    private DipNode parseProduct() throws DipException {
        DipNode left = parseUnary();
        while (true) {
            char operator;
            if (accept("*")) {
                operator = '*';
            } else if (accept("/")) {
                operator = '/';
            } else if (accept("%")) {
                operator = '%';
            } else {
                return left;
            }
            int at = pos;
            DipNode l = left;
            DipNode right = parseUnary();
            left = p -> arithmetic(operator, l.evaluate(p), right.evaluate(p), at);
        }
    }

    private DipNode parseUnary() throws DipException {
        // Negation is computed as 0 - operand, so it propagates null, rejects strings and keeps
        // the operand's number kind. For '-2147483648' the literal is a Long because it doesn't
        // fit an int, and 0 minus it stays a Long since one operand is a Long.
        if (accept("-")) {
            int at = pos;
            DipNode operand = parseUnary();
            return p -> arithmetic('-', new DipValue(Integer.valueOf(0)), operand.evaluate(p), at);
        }
        return parsePrimary();
    }

    private DipNode parsePrimary() throws DipException {
        skipBlanks();
        if (pos >= expr.length()) {
            throw error("operand expected");
        }
        char c = expr.charAt(pos);
        // Parentheses restart at the lowest level, so any expression, including a conditional,
        // fits inside.
        if (c == '(') {
            pos++;
            DipNode inner = parseConditional();
            if (!accept(")")) {
                throw error("')' expected");
            }
            return inner;
        }
        if (Character.isDigit(c)) {
            return constant(parseNumber());
        }
        if (c == '\'' || c == '"') {
            return constant(parseString(c));
        }
        // Keywords are checked before names, so a plain name true, false or null in any case is
        // read as the keyword; after '$' or '@' the same word is read as a name.
        if (acceptWord("true")) {
            return constant(Boolean.TRUE);
        }
        if (acceptWord("false")) {
            return constant(Boolean.FALSE);
        }
        if (acceptWord("null")) {
            return constant(null);
        }
        char escape = ' ';
        // src keeps the position of the escape character, or of the name when there is none, for
        // the parameters' messages.
        int src = pos;
        if (c == '$' || c == '@') {
            escape = c;
            pos++;
        }
        // An escape must be followed directly by a name, so '$ x' or a stray character such as '#'
        // fails here.
        if (pos >= expr.length() || !isNameStart(expr.charAt(pos))) {
            throw error("operand expected");
        }
        int start = pos;
        while (pos < expr.length() && isNamePart(expr.charAt(pos))) {
            pos++;
        }
        return variable(escape, src, expr.substring(start, pos));
    }

    /**
     * Reads digits, then a fraction only if the point is followed by a digit: '1.5' is a Double,
     * while in '1.' the point is left over and parseExpr fails on it.
     */
    private Object parseNumber() throws DipException {
        int start = pos;
        while (pos < expr.length() && Character.isDigit(expr.charAt(pos))) {
            pos++;
        }
        boolean decimal = false;
        if (pos + 1 < expr.length() && expr.charAt(pos) == '.' && Character.isDigit(expr.charAt(pos + 1))) {
            decimal = true;
            pos++;
            while (pos < expr.length() && Character.isDigit(expr.charAt(pos))) {
                pos++;
            }
        }
        // A number running into letters, like '12abc', is rejected instead of being split into a
        // number and a name.
        if (pos < expr.length() && isNameStart(expr.charAt(pos))) {
            throw error("malformed number");
        }
        String text = expr.substring(start, pos);
        if (decimal) {
            return Double.valueOf(text);
        }
        long value;
        try {
            // Digits beyond the long range, e.g. 9223372036854775808, fail with 'number too
            // large'.
            value = Long.parseLong(text);
        } catch (NumberFormatException exc) {
            throw error("number too large");
        }
        // A value that survives the cast to int becomes an Integer: 42 gives Integer, 3000000000
        // gives Long.
        return value == (int) value ? (Object) Integer.valueOf((int) value) : (Object) Long.valueOf(value);
    }

    private String parseString(final char quote) throws DipException {
        int start = pos;
        pos++;
        StringBuilder text = new StringBuilder();
        while (pos < expr.length()) {
            char c = expr.charAt(pos++);
            // A doubled quote inside the string stands for one quote, so 'it''s' reads as it's; a
            // quote of the other kind is plain text.
            if (c == quote) {
                if (pos < expr.length() && expr.charAt(pos) == quote) {
                    text.append(quote);
                    pos++;
                } else {
                    return text.toString();
                }
            } else {
                text.append(c);
            }
        }
        // Moves pos back to the opening quote so the error points at where the string began.
        pos = start;
        throw error("unterminated string");
    }

    private static DipNode constant(final Object value) {
        // The same value object is wrapped in a new DipValue on each evaluation.
        return p -> new DipValue(value);
    }

    private DipNode variable(final char escape, final int src, final String name) throws DipException {
        // The handle comes from the parser's params now; a non-static variable is read later from
        // the evaluation params with this same handle.
        int handle = params.resolveHandle(escape, src, name);
        if (params.isStatic(escape, src, handle)) {
            // Resolved once: a static variable without handle has no value.
            if (handle == -1) {
                return constant(null);
            }
            // Read once here; type and value are copied out so each evaluation returns a fresh
            // DipValue that a caller can change without touching later results.
            DipValue value = params.resolveVariable(escape, src, handle, new DipValue());
            int type = value.getType();
            Object constantValue = value.getValue();
            return p -> {
                DipValue result = new DipValue();
                result.setType(type);
                result.setValue(constantValue);
                return result;
            };
        }
        return p -> p.resolveVariable(escape, src, handle, new DipValue());
    }

    /* ---------------------------------------------------------------- evaluation */

    private static boolean isTrue(final DipValue value) throws DipException {
        // Null counts as false; any non-Boolean throws with a message that carries no position.
        Object v = value.getValue();
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean b) {
            return b;
        }
        throw new DipException("DIP: boolean expected, found '" + v + "'");
    }

    private static boolean isIntegral(final Object value) {
        // Long counts as integral, so mixing Integer and Long stays in exact long arithmetic;
        // BigInteger and the decimal types are not included.
        return value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof Long;
    }

    private DipValue arithmetic(final char operator, final DipValue left, final DipValue right, final int at)
            throws DipException {
        Object l = left.getValue();
        Object r = right.getValue();
        // The string test comes before the null test, so 'a' + null gives 'a', while 1 + null
        // gives null; 1 + 'x' gives '1x'.
        if (operator == '+' && (l instanceof String || r instanceof String)) {
            return new DipValue(Objects.toString(l, "") + Objects.toString(r, ""));
        }
        if (l == null || r == null) {
            return new DipValue(null);
        }
        // Every operator other than string '+' needs two numbers, so a Boolean or Date operand
        // fails here.
        if (!(l instanceof Number ln) || !(r instanceof Number rn)) {
            throw evaluationError("operator '" + operator + "' needs numbers", at);
        }
        if (isIntegral(l) && isIntegral(r)) {
            long a = ln.longValue();
            long b = rn.longValue();
            // Integral division and remainder by zero fail with a positioned message instead of an
            // ArithmeticException.
            if ((operator == '/' || operator == '%') && b == 0) {
                throw evaluationError("division by zero", at);
            }
            long result;
            try {
                // The exact methods throw on long overflow, reported as 'numeric overflow'; '/'
                // and '%' truncate toward zero as in Java, so 7 / 2 is 3 and -7 % 2 is -1.
                result = switch (operator) {
                    case '+' -> Math.addExact(a, b);
                    case '-' -> Math.subtractExact(a, b);
                    case '*' -> Math.multiplyExact(a, b);
                    case '/' -> a / b;
                    default -> a % b;
                };
            } catch (ArithmeticException overflow) {
                throw evaluationError("numeric overflow", at);
            }
            // The result is narrowed back to Integer only when neither operand was a Long and it
            // fits: 2147483647 + 1 computes 2147483648 in long and comes back as a Long, while 2 +
            // 3 stays an Integer.
            boolean bothInt = !(l instanceof Long) && !(r instanceof Long);
            return new DipValue(bothInt && result == (int) result ? (Object) Integer.valueOf((int) result)
                    : (Object) Long.valueOf(result));
        }
        // Any non-integral operand sends both through double, e.g. 1 + 0.5 gives Double 1.5;
        // division by zero here follows IEEE rules, so 1 / 0.0 gives Infinity.
        double a = ln.doubleValue();
        double b = rn.doubleValue();
        double result = switch (operator) {
            case '+' -> a + b;
            case '-' -> a - b;
            case '*' -> a * b;
            case '/' -> a / b;
            default -> a % b;
        };
        return new DipValue(Double.valueOf(result));
    }

    private boolean compare(final String operator, final DipValue left, final DipValue right, final int at)
            throws DipException {
        Object l = left.getValue();
        Object r = right.getValue();
        boolean equality = "=".equals(operator) || "==".equals(operator);
        boolean inequality = "!=".equals(operator) || "<>".equals(operator);
        // With a null side only equality and inequality answer: null = null is true, null != 1 is
        // true, and every order comparison is false.
        if (l == null || r == null) {
            if (equality) {
                return l == r;
            }
            return inequality && l != r;
        }
        int cmp;
        // Integral pairs compare as longs, pairs with a BigDecimal compare exactly through
        // BigDecimal, and the rest as doubles, so Integer 2 and Double 2.0 are equal.
        if (l instanceof Number ln && r instanceof Number rn) {
            if (isIntegral(l) && isIntegral(r)) {
                cmp = Long.compare(ln.longValue(), rn.longValue());
            } else if (l instanceof BigDecimal || r instanceof BigDecimal) {
                cmp = toBigDecimal(ln).compareTo(toBigDecimal(rn));
            } else {
                cmp = Double.compare(ln.doubleValue(), rn.doubleValue());
            }
        } else if (l instanceof String ls && r instanceof String rs) {
            // String.compareTo orders by character code and case-sensitively, so 'B' < 'a' is
            // true.
            cmp = ls.compareTo(rs);
        } else if (l instanceof Date ld && r instanceof Date rd) {
            cmp = Long.compare(ld.getTime(), rd.getTime());
        } else if (l instanceof Boolean lb && r instanceof Boolean rb) {
            cmp = lb.compareTo(rb);
        } else if (equality || inequality) {
            // Values of different kinds can still be tested for equality: '1' = 1 is false and '1'
            // != 1 is true; order comparisons between them fail below.
            return inequality != Objects.equals(l, r);
        } else {
            throw evaluationError("can't compare '" + l + "' and '" + r + "'", at);
        }
        return switch (operator) {
            case "=", "==" -> cmp == 0;
            case "!=", "<>" -> cmp != 0;
            case "<" -> cmp < 0;
            case "<=" -> cmp <= 0;
            case ">" -> cmp > 0;
            default -> cmp >= 0;
        };
    }

    /**
     * BigDecimal.valueOf(double) goes through the double's shortest decimal text, so the double
     * 0.1 becomes exactly 0.1 and compares equal to a BigDecimal 0.1.
     */
    private static BigDecimal toBigDecimal(final Number number) {
        if (number instanceof BigDecimal bd) {
            return bd;
        }
        if (number instanceof BigInteger bi) {
            return new BigDecimal(bi);
        }
        if (isIntegral(number)) {
            return BigDecimal.valueOf(number.longValue());
        }
        return BigDecimal.valueOf(number.doubleValue());
    }

    private DipException evaluationError(final String message, final int at) {
        // Uses the position captured at parse time, because after a successful parse pos stands at
        // the end of the text.
        return new DipException("DIP: " + message + " at position " + at + " in '" + expr + "'");
    }
}
