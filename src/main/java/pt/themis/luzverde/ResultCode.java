/*
 * Maps the server's numeric status codes to names. fromInt scans every value and returns NotFound
 * for any unknown number, so an unknown code looks the same as a real 8.
 */
package pt.themis.luzverde;

public enum ResultCode {
	Ok(0),
	NoDataBase(1),
	InvalidLogin(2),
	InternalException(3),
	OperationFailed(4),
	InvalidParameter(5),
	InvalidRegistration(6),
	InvalidUploadFile(7),
	NotFound(8),
	NoServer(9);

	private int value;

	private ResultCode(int p_value) {
		this.value = p_value;
	}

	public int getValue() {
		return this.value;
	}

	public static ResultCode fromInt(int p_value) {
		ResultCode[] list = ResultCode.values();
		for(int i=0; i < list.length; i++) {
			if(list[i].getValue() == p_value)
				return list[i];
		}

		return ResultCode.NotFound;
	}
}
