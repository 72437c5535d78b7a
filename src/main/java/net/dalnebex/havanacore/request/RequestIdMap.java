package net.dalnebex.havanacore.request;

import java.util.HashMap;

/**
 * Holds a fixed integer id for each request class. getInstance fills idMap once, and getRequestId
 * looks up the exact runtime class. HttpRequestSender depends on these numbers: it casts api 1 to
 * RequestTracking and api 3 to RequestDeviceStats.
 */
public class RequestIdMap {
	/**
	 * volatile lets the unsynchronized first null check in getInstance see a fully published
	 * reference.
	 */
	private static volatile RequestIdMap instance = null;
	
	private RequestIdMap() {
		
	}
	
	/**
	 * Static and only filled by registerAll, so getRequestId throws for every class until
	 * getInstance has run at least once.
	 */
	private static HashMap<Class<?>, Integer> idMap = new HashMap<Class<?>, Integer>();
	
	public static RequestIdMap getInstance() {
		if(instance == null) {
			synchronized(RequestIdMap.class) {
				if(instance == null) {
					instance = new RequestIdMap();
					instance.registerAll();
				}
			}
		}
		
		return instance;
	}
	
	private void registerAll() {
		idMap.put(RequestTracking.class, 1);
		idMap.put(RequestErrorLog.class, 2);
		idMap.put(RequestDeviceStats.class, 3);
		idMap.put(RequestAdyimEnable.class, 4);
		idMap.put(RequestJoinPath.class, 5);
		idMap.put(RequestFriendsEnable.class, 6);
		idMap.put(RequestInqueryType.class, 7);
		idMap.put(RequestMyInfo.class, 8);
		idMap.put(RequestCreateToken.class, 9);
		idMap.put(RequestUserTargetInfo.class, 10);
		idMap.put(RequestWithdrawalList.class, 11);
		idMap.put(WithdrawalListCompleteRequest.class, 12);
		idMap.put(InquiryRequest.class, 13);
		idMap.put(PointsRequest.class, 14);
		idMap.put(NoticeListRequest.class, 15);
		idMap.put(PasswordResetRequest.class, 16);
		idMap.put(SignupRequest.class, 17);
		idMap.put(GcmRegistrationRequest.class, 18);
		idMap.put(RequestSetMyInfo.class, 19);
		idMap.put(RequestLatestVersion.class, 20);
		idMap.put(RequestChangePassword.class, 21);
		idMap.put(RequestSignout.class, 22);
		idMap.put(RequestActivityLog.class, 23);
		idMap.put(RequestLogin.class, 24);
		idMap.put(RequestWithdrawal.class, 25);
		idMap.put(RequestValidateTruemoney.class, 26);
		idMap.put(LogUploadRequest.class, 27);
		idMap.put(RequestCheckAttendance.class, 28);
		idMap.put(RequestTruemoneyInfo.class, 29);
		idMap.put(RequestProductList.class, 30);
		idMap.put(RequestRedeems.class, 31);		
	}
	
	/**
	 * 요청된 클래스의 아이디값을 가져온다.
	 * 요청된 클래스가 등록되어있지 않을 경우 에러 발생.
	 */
	public static int getRequestId(BaseRequest baseRequest) {
		// Uses getClass, so a subclass of a registered class is not found and throws.
		Integer id = idMap.get(baseRequest.getClass());
		if(id == null) {
			throw new IllegalArgumentException("RequestBase class is not registered in the RequestIdMap.");
		}
		
		return id.intValue();
	}
}
