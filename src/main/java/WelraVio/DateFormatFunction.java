/*
 * Renders a date as text by expanding percent directives in a format string, as the two-argument
 * DATE_FORMAT expression function. evaluate accepts a string, which it tries to parse, or a
 * DateTimeValue that is already built. A null value, a null or empty format, or a string that does
 * not parse all yield null rather than an error. The format is walked one character at a time
 * using a single escape flag. Each directive becomes a DateTimeValue pattern, a number from a
 * getter padded with zeros, or a thrown ExpressionException for the directives marked as not yet
 * supported.
 */
package WelraVio;

import java.sql.Types;

public class DateFormatFunction extends FunctionBase
{
	public DateFormatFunction() {
		super("DATE_FORMAT", Types.VARCHAR, 2, 2);
	}
	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		this.checkArguments(args);
		if (this.isNull(args[0])) {
			return null;
		} else {
			String format = ValueConverter.asString(args[1], null);
			if (StringUtils.isNullOrEmpty(format)) {
				return null;
			} else {
				Object value = args[0];
				DateTimeValue date = null;
				if(value instanceof String) {
					try {
						// Parse failures are swallowed, so a malformed string leaves date null and
						// the function returns null instead of raising.
						date = DateTimeValue.parseDate((String)value);
					}catch(Exception e) {}
				}else if(value instanceof DateTimeValue) {
					date = (DateTimeValue)value;
				}
				
				if(date == null) {
					return null;
				}else {
					StringBuilder builder = new StringBuilder();
					// escaped is true only between a '%' and the character after it. A '%' at the
					// very end of the format sets the flag and nothing is appended, so a trailing
					// lone '%' disappears from the output.
					boolean escaped = false;
					for(int i = 0;i < format.length();i++) {
						char ch = format.charAt(i);
						// A plain character is copied as is. A '%' while not escaped only sets the
						// flag, and the character after it is then looked up in the switch.
						if((ch != '%') || escaped) {
							if(escaped) {
								switch(ch) {
								case 'D':
									throw ExpressionException.create("Function", ExpressionException.formatMessage("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[]{"%D"}),new Object[0]);
								case 'M':
									throw ExpressionException.create("Function", ExpressionException.formatMessage("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[]{"%M"}),new Object[0]);
								case 'S':
									builder.append(date.format("ss"));
									break;
								case 'T':
									builder.append(date.format("HH:mm:ss"));
									break;
								case 'U':
									// %U prints week 00 for January dates whose week-of-year is 52
									// or more, which getWeekOfYear counts in the previous year's
									// last week. For example, January 1 in week 53 prints 00, and
									// any other date prints its week padded to two digits.
									builder.append(String.format("%02d", date.getMonth() == 1 && date.getWeekOfYear() >= 52 ? 0 : date.getWeekOfYear()));
									break;
								case 'V':
									builder.append(String.format("%02d", date.getWeekOfYear()));
									break;
								case 'W':
									builder.append(date.format("dddd"));
									break;
								case 'X':
									// %X follows the same rule: a January date in week 52 or 53
									// reports the year before, so year Y prints Y-1.
									builder.append(String.format("%04d", date.getMonth() == 1 && date.getWeekOfYear() >= 52 ? date.getYear() - 1 : date.getYear()));
									break;
								case 'Y':
									builder.append(date.format("yyyy"));
									break;
								case 'a':
									builder.append(date.format("ddd"));
									break;
								case 'b':
									builder.append(date.format("MMM"));
									break;
								case 'c':
									builder.append(date.getMonth());
									break;
								case 'd':
									builder.append(date.format("dd"));
									break;
								case 'e':
									builder.append(date.getDayOfMonth());
									break;
								case 'f':
									// Nanoseconds are divided by 1000 to give microseconds, padded
									// to six digits; 1,500,000 ns prints 001500.
									builder.append(String.format("%06d", date.getFullNanos()/1000));
									break;
								case 'h':
									builder.append(date.format("hh"));
									break;
								case 'i':
									builder.append(date.format("mm"));
									break;
								case 'j':
									builder.append(String.format("%03d", date.getDayOfYear()));
									break;
								case 'k':
									builder.append(date.getHour());
									break;
								case 'l':
									builder.append(date.format("h"));
									break;
								case 'm':
									builder.append(date.format("MM"));
									break;
								case 's':
									builder.append(date.format("ss"));
									break;
								case 'u':
									throw ExpressionException.create("Function", ExpressionException.formatMessage("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[]{"%u"}),new Object[0]);
								case 'v':
									throw ExpressionException.create("Function", ExpressionException.formatMessage("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[]{"%v"}),new Object[0]);
								case 'w':
									builder.append(date.getDayOfWeek());
									break;
								case 'x':
									throw ExpressionException.create("Function", ExpressionException.formatMessage("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[]{"%x"}),new Object[0]);
								case 'y':
									builder.append(date.format("yy"));
									break;
								case '%':
									builder.append("%");
									break;
								case 'p':
									// AM or PM is chosen from getHour alone: 12 and above gives
									// PM, anything below gives AM.
									if(date.getHour()>=12) {
										builder.append("PM");
									}else {
										builder.append("AM");
									}
									break;
								case 'H':
									builder.append(date.format("HH"));
									break;
								case 'I':
									builder.append(date.format("hh"));
									break;
								case 'r':
									builder.append(date.format("hh:mm:ss a"));
									break;
								// Any other directive character, for example %q, is emitted
								// without its '%'.
								default:
									builder.append(ch);
									break;
								}
								
								// Cleared after each directive so that the next character is
								// treated as a literal again.
								escaped = false;
							}else {
								builder.append(ch);
							}
						}else {
							escaped = true;
						}
					}
					return builder.toString();
				}
			}
		}
	}
	
	
}
