package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.soldavia.chat.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User interface for entering phone numbers.
 * 
 * 用于输入电话号码的用户界面。
 * 
 */
public class PhonePicker extends FrameLayout {

	private static final String TAG = PhonePicker.class.getSimpleName();

	/**
	 * The maximum length of a country code which can be entered.
	 * 
	 * 可输入的国家代码的最大长度。
	 * 
	 */
	private static final int MAX_LENGTH_COUNTRY_CODE = 3;

	/**
	 * The maximum length of a phone number which can be entered (without the
	 * country code).
	 * 
	 * 可输入的电话号码的最大长度（不含国家代码）
	 * 
	 */
	private static final int MAX_LENGTH_PHONE_NUMBER = 16;

	/**
	 * A pattern which is matching any non-digit characters.
	 * 
	 * 匹配任何非数字字符的模式
	 * 
	 */
	private static final Pattern PHONE_TEXT_RECTIFIER_PATTERN = Pattern
			.compile("\\D");

	/**
	 * A reference to the currently attached country code input.
	 * 
	 * 对当前附加的国家代码输入的引用。
	 * 
	 */
	private EditText numberPrefix;

	/**
	 * A reference to the currently attached phone number input.
	 * 
	 * 对当前附加的电话号码输入的引用
	 * 
	 */
	private EditText numberBody;

	/**
	 * <p>
	 * A reference to the current device's phone number. This reference is used
	 * to identify if the used number is probably the user's number.
	 * </p>
	 * 
	 * 当前设备的电话号码的引用。这个引用用于识别所用号码是否可能是用户的号码。
	 * 
	 */
	private PhoneNumber devicePhoneNumber;

	/**
	 * Fetching a suitable default phone number if available.
	 * 
	 * @param context
	 *            the application's context
	 * @param ignoreDeviceNumber
	 *            whether the number detected by the device's phone number
	 *            should be ignored
	 */
	private void fetchInitialNumber(Context context, boolean ignoreDeviceNumber) {
		// fetch network country based prefill
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The network country is preferred over the locale. If neither yields a country, the
		// method returns before touching the prefix and before reading the device number.
		String detectedCountry = telephonyManager.getNetworkCountryIso();
		if (TextUtils.isEmpty(detectedCountry)) {
			// Fall back to the system's locale if there isn't any network
			// country information (i.e. tablets/emulators)
			Resources resources = getResources();
			assert resources != null;
			// A null locale is treated the same as an empty country.
			detectedCountry = (resources.getConfiguration().locale) != null ? resources
					.getConfiguration().locale.getCountry() : null;
			if (TextUtils.isEmpty(detectedCountry)) {
				// neither a network country code nor a locale country is
				// available
				return;
			}
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil
				.getInstance();
		// The lookup is given the upper-case form of the detected country.
		int countryCode = phoneUtil
				.getCountryCodeForRegion(detectedCountry.toUpperCase());
		// A result of 0 clears the prefix instead of showing "0".
		numberPrefix
				.setText(countryCode != 0 ? Integer.toString(countryCode)
						: null);
		// On success devicePhoneNumber is kept for isDeviceNumber and the body is overwritten from
		// it. A NumberParseException or a refused permission leaves both as they were.
		if (!ignoreDeviceNumber) {
			try {
				devicePhoneNumber = phoneUtil.parse(
						telephonyManager.getLine1Number(), null);
				numberBody.setText(String.valueOf(devicePhoneNumber.getNationalNumber()));
			} catch (NumberParseException ignored) {
			} catch (SecurityException ignored) {
				// The device number may not be read without the phone permission granted.
			}
		}
	}

	/**
	 * Initialises the widget's components and sets the widget's attributes.
	 * 
	 * 初始化小部件的构件和设置控件的属性。
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void initWidget(Context context, AttributeSet attrs, int defStyle) {

		LayoutInflater.from(context).inflate(R.layout.phone_picker, this, true);
		numberPrefix = (EditText) findViewById(R.id.phone_picker_country_code);
		numberBody = (EditText) findViewById(R.id.phone_picker_number);
		// The prefix field is two ems wide, one less than the three digits it may hold.
		numberPrefix.setEms(MAX_LENGTH_COUNTRY_CODE - 1);
		numberPrefix.setFilters(DigitsInputFilter
				.create(MAX_LENGTH_COUNTRY_CODE));
		// Both fields accept digits only. Their 3- and 16-digit limits keep the values parsed in
		// getPhone within int and long.
		numberBody.setFilters(DigitsInputFilter.create(MAX_LENGTH_PHONE_NUMBER));
		if (attrs != null) {
			TypedArray styles = context.obtainStyledAttributes(attrs,
					R.styleable.PhonePicker, defStyle, 0);
			assert styles != null;
			setHint(styles.getString(R.styleable.PhonePicker_hint));
			styles.recycle();
		}
		// Both fields start empty; fetchInitialNumber is what fills the prefix.
		numberPrefix.setText(null);
		numberBody.setText(null);
		fetchInitialNumber(context, false);
	}

	/**
	 * Initialises the phone number input widget.
	 * 
	 * 初始化电话号码输入部件。
	 * 
	 * @param context
	 */
	public PhonePicker(Context context) {
		this(context, null);
	}

	/**
	 * Initialises the phone number input widget.
	 * 
	 * 初始化电话号码输入部件
	 * 
	 * @param context
	 * @param attrs
	 */
	public PhonePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Initialises the phone number input widget.
	 * 
	 * 初始化电话号码输入部件
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PhonePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget(context, attrs, defStyle);
	}

	/**
	 * Sets a hint for the phone number input.
	 * 
	 * 为电话号码输入设置提示。
	 * 
	 * @param hint
	 */
	public void setHint(CharSequence hint) {
		numberBody.setHint(hint);
	}

	/**
	 * Sets a hint for the phone number input.
	 * 
	 * 为电话号码输入设置提示。
	 * 
	 * @param resid
	 */
	public void setHint(int resid) {
		numberBody.setHint(resid);
	}

	/**
	 * Returns the hint of the phone number input.
	 * 
	 * 返回电话号码输入提示。
	 * 
	 * @return
	 */
	public CharSequence getHint() {
		return numberBody.getHint();
	}

	/**
	 * <p>
	 * Returns the phone number from the widget's input.
	 * </p>
	 * 
	 * 从小部件输入返回电话号码
	 * 
	 * @return a {@link PhoneNumber} instance containing the inserted phone
	 *         number or null if the country code or the number is empty
	 */
	public PhoneNumber getPhone() {
		// Returns null unless both fields hold at least one digit.
		if (numberPrefix.getText() != null) {
			String prefix = numberPrefix.getText().toString();
			if (!TextUtils.isEmpty(prefix)) {
				if ((numberBody.getText() != null)) {
					String number = numberBody.getText().toString();
					if (!TextUtils.isEmpty(number)) {
						PhoneNumber phoneNumber = new PhoneNumber();
						// Leading zeros are lost in parsing, e.g. a body of "0301234" becomes
						// 301234. Sixteen digits, at most 9999999999999999, fit well within a
						// long.
						phoneNumber.setCountryCode(Integer.parseInt(prefix));
						phoneNumber.setNationalNumber(Long.parseLong(number));
						return phoneNumber;
					}
				}
			}
		}
		return null;
	}

	/**
	 * <p>
	 * Returns the current input as text with an optional rectification (i.e.
	 * removed non digit characters).
	 * </p>
	 * 
	 * 当前输入作为选择性调整的文本（即去除非数字字符）。
	 * 
	 * @param rectifyNumber
	 *            a flag to enable or disable the number rectification
	 * @return the formatted number, or null if there is no complete input
	 */
	public String getPhoneAsText(boolean rectifyNumber) {
		PhoneNumber phone = getPhone();
		if (phone == null) {
			return null;
		}
		String phoneNumber = PhoneNumberUtil
				.getInstance()
				.format(phone,
						PhoneNumberFormat.E164);
		if (rectifyNumber && !TextUtils.isEmpty(phoneNumber)) {
			// Every non-digit character is removed, e.g. "+49 301234" becomes "49301234".
			Matcher matcher = PHONE_TEXT_RECTIFIER_PATTERN.matcher(phoneNumber);
			return matcher.replaceAll("");
		}
		return phoneNumber;
	}

	/**
	 * Returns the current input as text with non digit characters removed.
	 * 
	 * @return the formatted number, or null if there is no complete input
	 */
	public String getPhoneAsText() {
		return getPhoneAsText(true);
	}

	/**
	 * <p>
	 * Checks whether the given phone number equals the determined device's
	 * phone number. The determination is based on the SIM's line 1 number.
	 * </p>
	 * 
	 * 检查给定的电话号码是否等于设备的电话号码。测定基于SIM卡的线路1号码。
	 * 
	 * @param number
	 *            the phone number to be checked
	 * @return true if the given number equals the device's number, false if not
	 */
	public boolean isDeviceNumber(PhoneNumber number) {
		// False when no device number was read or the given number is null.
		return ((devicePhoneNumber != null) && (number != null) && devicePhoneNumber
				.equals(number));
	}

	/**
	 * Checks whether the current inserted phone number equals the determined
	 * device's phone number. The determination is based on the SIM's line 1
	 * number.
	 * 
	 * 检查当前输入的电话号码是否等于设备的电话号码。测定基于SIM卡的线路1号码。
	 * 
	 * @return true if the given number equals the device's number, false if not
	 */
	public boolean isDeviceNumber() {
		return isDeviceNumber(getPhone());
	}

	/**
	 * Input filter for digit inputs.
	 * 
	 * 数字输入过滤器。
	 * 
	 */
	static final class DigitsInputFilter implements InputFilter {

		/**
		 * A digits-only pattern for matching.
		 * 
		 * 用于匹配的仅数字模式。
		 * 
		 */
		private static final Pattern pattern = Pattern.compile("[0-9]*");

		/**
		 * A sequence instance representing the empty sequence.
		 * 
		 * 代表空序列的序列实例。
		 * 
		 */
		private static final CharSequence EMPTY_SEQUENCE = "";

		/**
		 * The maximal length of input acceptable for an input.
		 * 
		 * 输入可接受的最大长度。
		 * 
		 */
		private final int maxLength;

		/**
		 * Accepting only numerical strings up to a specific length.
		 * 
		 * 只接受不超过指定长度的数字字符串。
		 * 
		 * @param maxLength
		 *            the maximal length of the string
		 */
		public DigitsInputFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		/**
		 * Calls {@link #DigitsInputFilter(int)} with a length of
		 * {@link Integer#MAX_VALUE}.
		 * 
		 * 以长度Integer.MAX_VALUE调用DigitsInputFilter（int）。
		 * 
		 */
		public DigitsInputFilter() {
			this(Integer.MAX_VALUE);
		}

		/**
		 * @see android.text.InputFilter#filter(CharSequence, int, int, android.text.Spanned, int,
		 *      int)
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// reading the input's source string
			CharSequence number = source.subSequence(start, end);
			// if the source string is not matching the number range
			if (!pattern.matcher(number).matches()) {
				// A source containing any non-digit is dropped as a whole rather than stripped, so
				// pasting "12-34" inserts nothing. An empty source matches, so deletions always
				// pass.
				return EMPTY_SEQUENCE;
			}

			// No limit was given, so the length check is skipped.
			if (maxLength == Integer.MAX_VALUE) {
				// acceptable length
				return null;
			}

			// extracting the resulting string if typed in
			int resultingLength = 
					// the destination's length minus the substitution's length
					dest.length() - (dend - dstart)
							// the adding characters
							+ (end - start);
			// if the resulting string is too long
			if (resultingLength > maxLength) {
				// Only the leading part of the insertion that fits is kept. With "12" present, a
				// limit of 3 and "456" typed at the end, the length would be 2 - 0 + 3 = 5, so 2
				// characters are cut and only "4" is inserted. Math.max keeps the end from falling
				// below start, giving an empty insertion at worst.
				return source.subSequence(start,
				// truncation at the maximal length
						Math.max(end - (resultingLength - maxLength), start));
			} else {
				// the string(s) are short enough and can be accepted
				return null;
			}
		}

		/**
		 * Returns an instance of an input filter imposing the given length.
		 * 
		 * 返回一个应用给定长度的输入过滤器实例。
		 * 
		 * @param length
		 *            the maximal length
		 * @return input filters imposing a digits-only filter
		 */
		public static InputFilter[] create(int length) {
			return new InputFilter[] { new DigitsInputFilter(length) };
		}

		/**
		 * Returns an instance of an input filter imposing no length. For a
		 * length limit see {@link #create(int)}.
		 * 
		 * 返回一个不限制长度的输入过滤器实例。如需限制长度，参阅create（int）。
		 * 
		 * @return an input filter imposing no length filter
		 * @see #create(int)
		 */
		public static InputFilter[] create() {
			return new InputFilter[] { new DigitsInputFilter() };
		}

	}

}
