/*
 * Holds the signed-in account's state and the server's login reply, and moves both between Android
 * components as Parcels. UserInfo keeps the account-level fields and status, owns one
 * LoginResponse, and keeps a map of SessionInfo entries. LoginResponse carries the reply's profile
 * fields, four single membership records (Vip, TennisVip, FunVip, SportVip), a list of VipListBean
 * records and an optional VipInfo summary. Each Parcelable class writes its fields in a fixed
 * order, and its Parcel constructor reads them back in that same order; nested records are rebuilt
 * through their own CREATOR. Copy constructors build a separate object tree in which nested
 * records and list entries are new objects, and a null source gives an object with default values
 * instead of null.
 */
package com.iqiyi.passportsdk.account;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account state for one user. Its parcel layout is an int, six strings, a status int, the nested
 * LoginResponse, an int and the serialized vipMap, in that order.
 */
public class UserInfo implements Parcelable{

	/**
	 * Android looks this field up by its exact name when unparcelling a UserInfo. createFromParcel
	 * hands the Parcel to the protected constructor, which has to read in writeToParcel's order.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

		@Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
	private int authCode;
    //当前登录账号的区号
    private String areaCode;
	private String userPhone;
	private String emailAddress;
	private String lastUname;//上次登录的真实账号
	private String icon;
	private String authCookie;
	/**
	 * LOGOUT for a newly built object, but it can become null after a parcel round trip, because a
	 * written -1 is read back as null.
	 */
	private UserStatus userStatus = UserStatus.LOGOUT;
	private LoginResponse loginResponse;
	private int currentDayDownloadCount;
	/**
	 * Public and mutable. The copy constructor fills it entry by entry. After unparcelling it
	 * holds whatever readSerializable returned, which is null when a null map was written.
	 */
	public HashMap<String, SessionInfo> vipMap = new HashMap<String, SessionInfo>();

	public UserInfo(){}

	/**
	 * Reads exactly the sequence writeToParcel produced. Changing the order or the type on one
	 * side without the other shifts every later read and corrupts the fields that follow.
	 */
	protected UserInfo(Parcel in) {
        authCode = in.readInt();
        areaCode = in.readString();
        userPhone = in.readString();
        emailAddress = in.readString();
        lastUname = in.readString();
        icon = in.readString();
        authCookie = in.readString();
        int tmpMUserStatus = in.readInt();
        // -1 is the marker writeToParcel uses for a null status. Any other value is taken as an
        // ordinal, so 1 becomes LOGIN through values()[1], and a number past the last constant
        // throws ArrayIndexOutOfBoundsException.
        userStatus = tmpMUserStatus == -1 ? null : UserStatus.values()[tmpMUserStatus];
        // LoginResponse's class loader lets readParcelable resolve the class name stored with the
        // object. A loginResponse written as null comes back null here, unlike in the copy
        // constructor.
        loginResponse = in.readParcelable(LoginResponse.class.getClassLoader());
        currentDayDownloadCount = in.readInt();
        // The cast is unchecked. It holds as long as the Parcel came from writeToParcel, which
        // always writes a HashMap, or null, at this position.
        vipMap = (HashMap<String, SessionInfo>) in.readSerializable();
    }

    /**
     * Builds an independent copy in which the LoginResponse and every vipMap value are new
     * objects, so later changes to the source's nested objects do not show through. With a null
     * source only loginResponse is set, to an empty LoginResponse, so the result has status
     * LOGOUT, an empty vipMap and a non-null loginResponse.
     */
    public UserInfo(UserInfo userinfo){
		if(userinfo == null){
			setLoginResponse(new LoginResponse());
			return;
		}
		this.authCode =userinfo.authCode;
		this.areaCode =userinfo.areaCode;
		this.userPhone =userinfo.userPhone;
		this.emailAddress = userinfo.emailAddress;
		this.lastUname =userinfo.lastUname;
		this.icon = userinfo.icon;
		this.authCookie = userinfo.authCookie;
		this.userStatus =userinfo.userStatus;
		// Even when the source's loginResponse is null this yields a LoginResponse with field
		// defaults, because that constructor returns early on null. A copy therefore never has a
		// null loginResponse.
		this.loginResponse = new LoginResponse(userinfo.loginResponse);
		this.currentDayDownloadCount = userinfo.currentDayDownloadCount;
		// A null source map leaves this copy's own empty HashMap in place, so the copy's vipMap is
		// never null.
		if(userinfo.vipMap != null){
			Set<String> keySet = userinfo.vipMap.keySet();
			for(String key : keySet){
				// Each value goes through the SessionInfo constructor, so the copy holds new
				// SessionInfo objects under the same keys, not the source's instances.
				this.vipMap.put(key, new SessionInfo(userinfo.vipMap.get(key)));
			}
		}
	}

	public String getAreaCode() {
		return areaCode;
	}

	public int getCurrentDayDownloadCount() {
		return currentDayDownloadCount;
	}

	public int getAuthCode() {
		return authCode;
	}

	public String getIcon() {
		return icon;
	}

	public LoginResponse getLoginResponse() {
		return loginResponse;
	}

	public String getLastUname() {
		return lastUname;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public UserStatus getUserStatus() {
		return userStatus;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAuthCookie(String authCookie) {
		this.authCookie = authCookie;
	}

	public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
		this.currentDayDownloadCount = currentDayDownloadCount;
	}

	public void setAuthCode(int authCode) {
		this.authCode = authCode;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Leaves out areaCode, userPhone and emailAddress; only the last account name, status, login
	 * response and download count are printed.
	 */
	@Override
    public String toString() {
        return "UserInfo [mLastUname=" + lastUname + ", userStatus=" + userStatus 
                + ", mLoginResponse=" + loginResponse + ", currentDayDownloadCount=" + currentDayDownloadCount + "]";
    }

	public void setLoginResponse(LoginResponse loginResponse) {
		this.loginResponse = loginResponse;
	}

	public void setLastUname(String lastUname) {
		this.lastUname = lastUname;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserStatus(UserStatus userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * Zero tells the platform that no file descriptors are among the written values.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the contract the Parcel constructor reads against. A new
        // field has to be added at the same position on both sides.
        dest.writeInt(this.authCode);
        dest.writeString(this.areaCode);
        dest.writeString(this.userPhone);
        dest.writeString(this.emailAddress);
        dest.writeString(this.lastUname);
        dest.writeString(this.icon);
        dest.writeString(this.authCookie);
        // Status is written as its ordinal: LOGOUT 0, LOGIN 1, LOGOUT_FROMUSER 2, LOGOUT_LOGOUT 3,
        // and -1 for null. Reordering the enum constants changes these numbers, and the reader
        // maps them back with the same order.
        dest.writeInt(this.userStatus == null ? -1 : this.userStatus.ordinal());
        // The caller's flags are passed on, so the nested LoginResponse is written under the same
        // flags as this object.
        dest.writeParcelable(this.loginResponse, flags);
        dest.writeInt(this.currentDayDownloadCount);
        // writeSerializable needs the map and every SessionInfo value in it to be serializable,
        // otherwise it throws a RuntimeException.
        dest.writeSerializable(this.vipMap);
    }

	/**
	 * 登录状态
	 */
	public enum UserStatus {
		/**
		 *  登出状态
		 */
		LOGOUT,
		/**
		 *  正常登录状态
		 */
		LOGIN,
		/**
		 *  主动登出
		 */
		LOGOUT_FROMUSER,
		LOGOUT_LOGOUT
	}

	/**
	 * The login reply's data. The copy constructor copies every field, but the parcel carries
	 * fewer: loginCount, extraFlag, detailFlag, extraInfo, extra, details, thirdEmail,
	 * thirdAvatar, eduLevel and vipInfo are not written, so after a round trip they keep their
	 * defaults (0 or null).
	 */
	public static class LoginResponse implements Parcelable {
        public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
            @Override
            public LoginResponse createFromParcel(Parcel source) {
                return new LoginResponse(source);
            }

            @Override
            public LoginResponse[] newArray(int size) {
                return new LoginResponse[size];
            }
        };
        /**
         * These defaults hold for a response built by the no-argument constructor or by the copy
         * constructor with a null source. The Parcel constructor overwrites them, so a null
         * written for msg comes back as null, not "".
         */
        public String resultCode = "A00000";
        public String msg = "";
        public String authType = "";
        public String errDetail = "";
        public boolean needVerify = false;
        /** The account is locked: its pages close at once instead of cancelling a request. */
        public boolean locked = false;
        /** "1" or "2" when the account's phone still has to be verified after login. */
        public String phoneVerifyFlag;
        public boolean hasPassword = false;
        public boolean isFirstLogin = false;
        public String avatar = "";
        public String email = "";

        public int vipLevel;
        public int vipExpireLevel;

        private String uid;
        public String uname;
        public String cookieQencry = "";
        public Vip vip;
        public TennisVip tennisVip;
        public FunVip funVip;
        public SportVip sportVip;
        /**
         * A copy-on-write list: iterators see a snapshot, so an add during iteration does not
         * throw ConcurrentModificationException, but every add copies the backing array.
         */
        public List<VipListBean> vipList = new CopyOnWriteArrayList<>();
        public String token;
        public String phoneNumber;
        public String areaCode;
        public int loginCount = 0;
        public String icon;//头像
        public String emailAddress;//邮箱
        public String accountType = "0";//账号类型
        public String gender;//性别
        public String city;//城市
        public String address;//详细地址
        public String extraFlag;
        /** The user's detail state from the account page's detail query. */
        public String detailFlag;
        public String extraInfo;
        public String extra;
        public String details;
        public String thirdEmail;
        public String thirdAvatar;
        public String zone;//区号
        public String platform;
        public String deviceId;
        public String language;//语言
        public String region;//行政区
        public String country;//国家
        public String ip;//ip
        public String province;//省
        public String education;//教育状况
        public String ethnicity;//民族
        public String hometown;//家乡
        public String industry;//行业
        public String company;//公司
        public String school;//学校
        public String hobby;//兴趣爱好
        public String signature;//签名
        public String website;//个人网站
        public String qq;//qq号
        public int age;//年龄
        public String weibo;//微博号
        public String wechat;//微信号
        public String mobileArea;//手机号码归属地
        public long registerTime;//注册时间
        public boolean isPasswordSet;//是否设置过密码
        public String wanKey;
        public String eduLevel;
        /** The membership summary the verify level is read from; null until a reply carries one. */
        public VipInfo vipInfo;
        public String extra1;//备用字段1
        public String extra2;//备用字段2
        private String encryptedUid;

        public String getEncryptedUid() {
            return encryptedUid;
        }

        public void setEncryptedUid(String encryptedUid) {
            this.encryptedUid = encryptedUid;
        }

        public String getUid() {
            return uid;
        }


        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * With a null source it returns at once, leaving every field at its declared default:
         * resultCode and the empty strings above, vipList empty, and vip, tennisVip, funVip,
         * sportVip and vipInfo null.
         */
        public LoginResponse(LoginResponse loginResponse) {
            if (loginResponse == null) {
                return;
            }

            this.resultCode = loginResponse.resultCode;
            this.msg = loginResponse.msg;
            this.authType = loginResponse.authType;
            this.errDetail = loginResponse.errDetail;
            this.needVerify = loginResponse.needVerify;
            this.locked = loginResponse.locked;
            this.phoneVerifyFlag = loginResponse.phoneVerifyFlag;
            this.hasPassword = loginResponse.hasPassword;
            this.isFirstLogin = loginResponse.isFirstLogin;
            this.avatar = loginResponse.avatar;
            this.email = loginResponse.email;
            this.vipLevel = loginResponse.vipLevel;
            this.vipExpireLevel = loginResponse.vipExpireLevel;
            this.uid = loginResponse.uid;
            this.uname = loginResponse.uname;
            this.cookieQencry = loginResponse.cookieQencry;
            // Each membership record is rebuilt, and those constructors return an empty record for
            // null. A copy therefore has four non-null records even when the source had none, and
            // toString then prints "Vip [code=null, ..." rather than "null".
            this.vip = new Vip(loginResponse.vip);
            this.tennisVip = new TennisVip(loginResponse.tennisVip);
            this.funVip = new FunVip(loginResponse.funVip);
            this.sportVip = new SportVip(loginResponse.sportVip);

            // Entries are added to this object's own list, which the field initializer has already
            // created, each rebuilt by the VipListBean copy constructor. A null source list leaves
            // the list empty.
            if (loginResponse.vipList != null) {

                if (this.vipList == null) {
                    this.vipList = new CopyOnWriteArrayList<>();
                }

                for (VipListBean v : loginResponse.vipList) {
                    this.vipList.add(new VipListBean(v));
                }
            }

            this.token = loginResponse.token;
            this.phoneNumber = loginResponse.phoneNumber;
            this.areaCode = loginResponse.areaCode;
            this.loginCount = loginResponse.loginCount;
            this.icon = loginResponse.icon;
            this.emailAddress = loginResponse.emailAddress;
            this.accountType = loginResponse.accountType;
            this.gender = loginResponse.gender;
            this.city = loginResponse.city;
            this.address = loginResponse.address;
            this.zone = loginResponse.zone;
            this.platform = loginResponse.platform;
            this.deviceId = loginResponse.deviceId;
            this.language = loginResponse.language;
            this.region = loginResponse.region;
            this.country = loginResponse.country;
            this.ip = loginResponse.ip;
            this.province = loginResponse.province;
            this.education = loginResponse.education;
            this.ethnicity = loginResponse.ethnicity;
            this.hometown = loginResponse.hometown;
            this.industry = loginResponse.industry;
            this.company = loginResponse.company;
            this.school = loginResponse.school;
            this.hobby = loginResponse.hobby;
            this.signature = loginResponse.signature;
            this.website = loginResponse.website;
            this.qq = loginResponse.qq;
            this.age = loginResponse.age;
            this.weibo = loginResponse.weibo;
            this.wechat = loginResponse.wechat;
            this.mobileArea = loginResponse.mobileArea;
            this.registerTime = loginResponse.registerTime;
            this.isPasswordSet = loginResponse.isPasswordSet;
            this.wanKey = loginResponse.wanKey;
            this.extraFlag = loginResponse.extraFlag;
            this.detailFlag = loginResponse.detailFlag;
            this.extraInfo = loginResponse.extraInfo;
            this.extra = loginResponse.extra;
            this.details = loginResponse.details;
            this.thirdEmail = loginResponse.thirdEmail;
            this.thirdAvatar = loginResponse.thirdAvatar;
            this.eduLevel = loginResponse.eduLevel;
            // VipInfo has no copy constructor, so its three fields are copied one by one into a
            // new object. A null source vipInfo leaves this one null.
            if (loginResponse.vipInfo != null) {
                this.vipInfo = new VipInfo();
                this.vipInfo.userType = loginResponse.vipInfo.userType;
                this.vipInfo.memberStatus = loginResponse.vipInfo.memberStatus;
                this.vipInfo.vipType = loginResponse.vipInfo.vipType;
            }
            this.extra1 = loginResponse.extra1;
            this.extra2 = loginResponse.extra2;
            this.encryptedUid = loginResponse.encryptedUid;
        }

        public LoginResponse() {
        }

        /**
         * Prints only the listed fields; token, phoneNumber, areaCode and encryptedUid do not appear.
         */
        @Override
        public String toString() {
            return "LoginResponse [uid=" + uid + ", uname=" + uname + ", cookie_qencry=" + cookieQencry
                    + ", vip=" + vip + ", accountType=" + accountType 
                    + ", tennisVip=" + tennisVip + ", funVip=" + funVip
                    + ", sportVip= " + sportVip + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the fields written here survive a parcel round trip. Each write has to line up
            // with a read of the same type at the same position in the Parcel constructor.
            dest.writeString(this.resultCode);
            dest.writeString(this.msg);
            dest.writeString(this.authType);
            dest.writeString(this.errDetail);
            // Booleans go out as one byte each, 1 for true and 0 for false, and are read back as
            // readByte() != 0.
            dest.writeByte(this.needVerify ? (byte) 1 : (byte) 0);
            dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
            dest.writeString(this.phoneVerifyFlag);
            dest.writeByte(this.hasPassword ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isFirstLogin ? (byte) 1 : (byte) 0);
            dest.writeString(this.avatar);
            dest.writeString(this.email);
            dest.writeInt(this.vipLevel);
            dest.writeInt(this.vipExpireLevel);
            dest.writeString(this.uid);
            dest.writeString(this.uname);
            dest.writeString(this.cookieQencry);
            // writeParcelable stores each record's class name before its fields and writes null
            // for a null record. The records are written with flags 0 rather than the caller's
            // flags.
            dest.writeParcelable(this.vip, 0);
            dest.writeParcelable(this.tennisVip, 0);
            dest.writeParcelable(this.funVip, 0);
            dest.writeParcelable(this.sportVip, 0);
            // writeTypedList writes the element count and then each VipListBean through its own
            // writeToParcel; a null list is written as a count of -1.
            dest.writeTypedList(this.vipList);
            dest.writeString(this.token);
            dest.writeString(this.phoneNumber);
            dest.writeString(this.areaCode);
            dest.writeString(this.icon);
            dest.writeString(this.emailAddress);
            dest.writeString(this.accountType);
            dest.writeString(this.gender);
            dest.writeString(this.city);
            dest.writeString(this.address);
            dest.writeString(this.zone);
            dest.writeString(this.platform);
            dest.writeString(this.deviceId);
            dest.writeString(this.language);
            dest.writeString(this.region);
            dest.writeString(this.country);
            dest.writeString(this.ip);
            dest.writeString(this.province);
            dest.writeString(this.education);
            dest.writeString(this.ethnicity);
            dest.writeString(this.hometown);
            dest.writeString(this.industry);
            dest.writeString(this.company);
            dest.writeString(this.school);
            dest.writeString(this.hobby);
            dest.writeString(this.signature);
            dest.writeString(this.website);
            dest.writeString(this.qq);
            dest.writeInt(this.age);
            dest.writeString(this.weibo);
            dest.writeString(this.wechat);
            dest.writeString(this.mobileArea);
            dest.writeLong(this.registerTime);
            dest.writeInt(this.isPasswordSet ? 1 : 0);
            dest.writeString(this.wanKey);
            dest.writeString(this.extra1);
            dest.writeString(this.extra2);
            // encryptedUid is the last value written, so the reader's final read has to match it.
            dest.writeString(this.encryptedUid);
        }

        /**
         * Reads must mirror writeToParcel field by field and type by type. A single extra or
         * missing read misaligns everything after it, including encryptedUid at the end.
         */
        protected LoginResponse(Parcel in) {
            // Values written as null come back null here, replacing the field defaults such as
            // resultCode's and the empty strings.
            this.resultCode = in.readString();
            this.msg = in.readString();
            this.authType = in.readString();
            this.errDetail = in.readString();
            this.needVerify = in.readByte() != 0;
            this.locked = in.readByte() != 0;
            this.phoneVerifyFlag = in.readString();
            this.hasPassword = in.readByte() != 0;
            this.isFirstLogin = in.readByte() != 0;
            this.avatar = in.readString();
            this.email = in.readString();
            this.vipLevel = in.readInt();
            this.vipExpireLevel = in.readInt();
            this.uid = in.readString();
            this.uname = in.readString();
            this.cookieQencry = in.readString();
            // Each record type is read with its own class loader. A record written as null comes
            // back null, whereas the copy constructor never leaves these four null.
            this.vip = in.readParcelable(Vip.class.getClassLoader());
            this.tennisVip = in.readParcelable(TennisVip.class.getClassLoader());
            this.funVip = in.readParcelable(FunVip.class.getClassLoader());
            this.sportVip = in.readParcelable(SportVip.class.getClassLoader());
            // readTypedList fills the list the field initializer already created, so vipList stays
            // a CopyOnWriteArrayList. Each element is rebuilt by VipListBean.CREATOR.
            in.readTypedList(this.vipList, VipListBean.CREATOR);
            this.token = in.readString();
            this.phoneNumber = in.readString();
            this.areaCode = in.readString();
            this.icon = in.readString();
            this.emailAddress = in.readString();
            this.accountType = in.readString();
            this.gender = in.readString();
            this.city = in.readString();
            this.address = in.readString();
            this.zone = in.readString();
            this.platform = in.readString();
            this.deviceId = in.readString();
            this.language = in.readString();
            this.region = in.readString();
            this.country = in.readString();
            this.ip = in.readString();
            this.province = in.readString();
            this.education = in.readString();
            this.ethnicity = in.readString();
            this.hometown = in.readString();
            this.industry = in.readString();
            this.company = in.readString();
            this.school = in.readString();
            this.hobby = in.readString();
            this.signature = in.readString();
            this.website = in.readString();
            this.qq = in.readString();
            this.age = in.readInt();
            this.weibo = in.readString();
            this.wechat = in.readString();
            this.mobileArea = in.readString();
            this.registerTime = in.readLong();
            this.isPasswordSet = in.readByte() != 0;
            this.wanKey = in.readString();
            this.extra1 = in.readString();
            this.extra2 = in.readString();
            this.encryptedUid = in.readString();
        }
    }

	/**
	 * Fields shared by the membership record types. Each subclass decides which of them it copies
	 * and parcels. The four single records skip paidSign, yearExpire, expireInfo and
	 * longestDeadline; VipListBean parcels those four but not name or channel; and no subclass
	 * copies or parcels validity.
	 */
	private static class VipBase{
		public String code;
		public String msg;
		public String level;
		public String status;
		public String payType;
		public String name;
		public String vType;
		public String type;
		public String deadline;
		public String remark;
		public String autoRenew;
		/** The days the membership has left ("surplus"). */
		public String validity;
		/**
		 * Returns null here, so a bare VipBase prints "null [code=...". Each subclass overrides it
		 * to label its own toString output.
		 */
		protected String getVipName() {
			return null;
		};
		public String channel;
		public String paidSign;
        public String yearExpire;
        public String expireInfo;
        public long longestDeadline;

		/**
		 * Starts with getVipName's label and leaves out remark, validity and expireInfo. The
		 * fields a record never fills print as null, or 0 for longestDeadline.
		 */
		@Override
		public String toString() {
			return getVipName() + " [code=" + code
					+ ", msg=" + msg
					+ ", level=" + level
					+ ", status=" + status
					+ ", pay_type=" + payType
					+ ", name=" + name
					+ ", v_type=" + vType
					+ ", type=" + type
					+ ", deadline=" + deadline
				    + ", channel=" + channel
					+ ", autoRenew=" + autoRenew
                    + "，paidSign=" + paidSign
                    + ", yearExpire=" + yearExpire
                    + ", longestDeadline=" + longestDeadline
                    + "]";
		}
	}

	/**
	 * The general membership record. Unlike the other three single records, it writes channel
	 * tenth, before remark and autoRenew. Its own reader follows that order, so parcel code must
	 * not be shared between it and the others.
	 */
	public static class Vip extends VipBase implements Parcelable{

		/**
		 * Used by LoginResponse's readParcelable to rebuild the vip field from its stored class
		 * name.
		 */
		public static final Creator<Vip> CREATOR = new Creator<Vip>() {
			@Override
			public Vip createFromParcel(Parcel source) {
				return new Vip(source);
			}

			@Override
			public Vip[] newArray(int size) {
				return new Vip[size];
			}
		};

		public Vip(){
			super();
		}

		/**
		 * The label VipBase.toString prints first.
		 */
		@Override
		protected String getVipName() {
			return "Vip";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.code);
			dest.writeString(this.msg);
			dest.writeString(this.level);
			dest.writeString(this.status);
			dest.writeString(this.payType);
			dest.writeString(this.name);
			dest.writeString(this.vType);
			dest.writeString(this.type);
			dest.writeString(this.deadline);
			dest.writeString(this.channel);
			dest.writeString(this.remark);
			dest.writeString(this.autoRenew);
		}

		/**
		 * A null source gives a record with every field null. The other VipBase fields (validity,
		 * paidSign, yearExpire, expireInfo, longestDeadline) are not copied and stay at their
		 * defaults.
		 */
		public Vip(Vip v) {
			super();
			if(v == null){
				return;
			}
			this.code = v.code;
			this.msg = v.msg;
			this.level = v.level;
			this.status = v.status;
			this.payType = v.payType;
			this.name = v.name;
			this.vType = v.vType;
			this.type = v.type;
			this.deadline = v.deadline;
			this.channel = v.channel;
			this.remark = v.remark;
			this.autoRenew = v.autoRenew;
		}

		/**
		 * Reads channel tenth, matching this class's writer, whereas TennisVip, FunVip and
		 * SportVip read it last.
		 */
		protected Vip(Parcel in) {
			super();
			this.code = in.readString();
			this.msg = in.readString();
			this.level = in.readString();
			this.status = in.readString();
			this.payType = in.readString();
			this.name = in.readString();
			this.vType = in.readString();
			this.type = in.readString();
			this.deadline = in.readString();
			this.channel = in.readString();
			this.remark = in.readString();
			this.autoRenew = in.readString();
		}
	}

	/**
	 * Carries the same twelve fields as Vip, but writes and reads channel last, after remark and
	 * autoRenew.
	 */
	public static class TennisVip extends VipBase implements Parcelable{

		public static final Creator<TennisVip> CREATOR = new Creator<TennisVip>() {
			@Override
			public TennisVip createFromParcel(Parcel source) {
				return new TennisVip(source);
			}

			@Override
			public TennisVip[] newArray(int size) {
				return new TennisVip[size];
			}
		};

		@Override
		protected String getVipName() {
			return "TennisVip";
		}

		public TennisVip(){
			super();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Channel is written after autoRenew here. The reader below relies on that position.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.code);
			dest.writeString(this.msg);
			dest.writeString(this.level);
			dest.writeString(this.status);
			dest.writeString(this.payType);
			dest.writeString(this.name);
			dest.writeString(this.vType);
			dest.writeString(this.type);
			dest.writeString(this.deadline);
			dest.writeString(this.remark);
			dest.writeString(this.autoRenew);
			dest.writeString(this.channel);
		}

		/**
		 * A null source leaves all fields null. It copies the same twelve fields the parcel
		 * carries, so a copy and a parcel round trip give the same values.
		 */
		public TennisVip(TennisVip v) {
			super();
			if(v == null){
				return;
			}
			this.code = v.code;
			this.msg = v.msg;
			this.level = v.level;
			this.status = v.status;
			this.payType = v.payType;
			this.name = v.name;
			this.vType = v.vType;
			this.type = v.type;
			this.deadline = v.deadline;
			this.channel = v.channel;
			this.remark = v.remark;
			this.autoRenew = v.autoRenew;
		}

		/**
		 * Reads in writeToParcel's order above, with channel last.
		 */
		protected TennisVip(Parcel in) {
			super();
			this.code = in.readString();
			this.msg = in.readString();
			this.level = in.readString();
			this.status = in.readString();
			this.payType = in.readString();
			this.name = in.readString();
			this.vType = in.readString();
			this.type = in.readString();
			this.deadline = in.readString();
			this.remark = in.readString();
			this.autoRenew = in.readString();
			this.channel = in.readString();
		}
	}

	/**
	 * Laid out exactly like TennisVip, with the same twelve fields and the same parcel order. It
	 * differs only in the label its toString prints.
	 */
	public static class FunVip extends VipBase implements Parcelable{

		public static final Creator<FunVip> CREATOR = new Creator<FunVip>() {
			@Override
			public FunVip createFromParcel(Parcel source) {
				return new FunVip(source);
			}

			@Override
			public FunVip[] newArray(int size) {
				return new FunVip[size];
			}
		};

		@Override
		protected String getVipName() {
			return "FunVip";
		}

		public FunVip(){
			super();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.code);
			dest.writeString(this.msg);
			dest.writeString(this.level);
			dest.writeString(this.status);
			dest.writeString(this.payType);
			dest.writeString(this.name);
			dest.writeString(this.vType);
			dest.writeString(this.type);
			dest.writeString(this.deadline);
			dest.writeString(this.remark);
			dest.writeString(this.autoRenew);
			dest.writeString(this.channel);
		}

		/**
		 * A null source gives a record with every field null, so a copied LoginResponse always has
		 * a non-null funVip.
		 */
		public FunVip(FunVip v) {
			super();
			if(v == null){
				return;
			}
			this.code = v.code;
			this.msg = v.msg;
			this.level = v.level;
			this.status = v.status;
			this.payType = v.payType;
			this.name = v.name;
			this.vType = v.vType;
			this.type = v.type;
			this.deadline = v.deadline;
			this.channel = v.channel;
			this.remark = v.remark;
			this.autoRenew = v.autoRenew;
		}

		/**
		 * Reads channel last, matching this class's writer.
		 */
		protected FunVip(Parcel in) {
			super();
			this.code = in.readString();
			this.msg = in.readString();
			this.level = in.readString();
			this.status = in.readString();
			this.payType = in.readString();
			this.name = in.readString();
			this.vType = in.readString();
			this.type = in.readString();
			this.deadline = in.readString();
			this.remark = in.readString();
			this.autoRenew = in.readString();
			this.channel = in.readString();
		}
	}

	/**
	 * Same layout as TennisVip and FunVip. It also writes channel last, and the toString label is
	 * the only difference.
	 */
	public static class SportVip extends VipBase implements Parcelable{

		public static final Creator<SportVip> CREATOR = new Creator<SportVip>() {
			@Override
			public SportVip createFromParcel(Parcel source) {
				return new SportVip(source);
			}

			@Override
			public SportVip[] newArray(int size) {
				return new SportVip[size];
			}
		};

		@Override
		protected String getVipName() {
			return "SportVip";
		}

		public SportVip(){
			super();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.code);
			dest.writeString(this.msg);
			dest.writeString(this.level);
			dest.writeString(this.status);
			dest.writeString(this.payType);
			dest.writeString(this.name);
			dest.writeString(this.vType);
			dest.writeString(this.type);
			dest.writeString(this.deadline);
			dest.writeString(this.remark);
			dest.writeString(this.autoRenew);
			dest.writeString(this.channel);
		}

		/**
		 * A null source gives an empty record. The VipBase fields outside the twelve parcelled
		 * ones are not copied.
		 */
		public SportVip(SportVip v) {
			super();
			if(v == null){
				return;
			}
			this.code = v.code;
			this.msg = v.msg;
			this.level = v.level;
			this.status = v.status;
			this.payType = v.payType;
			this.name = v.name;
			this.vType = v.vType;
			this.type = v.type;
			this.deadline = v.deadline;
			this.channel = v.channel;
			this.remark = v.remark;
			this.autoRenew = v.autoRenew;
		}

		/**
		 * Reads channel last, matching this class's writer.
		 */
		protected SportVip(Parcel in) {
			super();
			this.code = in.readString();
			this.msg = in.readString();
			this.level = in.readString();
			this.status = in.readString();
			this.payType = in.readString();
			this.name = in.readString();
			this.vType = in.readString();
			this.type = in.readString();
			this.deadline = in.readString();
			this.remark = in.readString();
			this.autoRenew = in.readString();
			this.channel = in.readString();
		}
	}

	/**
	 * A membership summary: the user type, the member status and the VIP type, each a number in
	 * text.
	 */
	public static class VipInfo {
		public String userType;
		public String memberStatus;
		public String vipType;
	}

	/**
	 * One entry of LoginResponse.vipList. It is the only record type that parcels paidSign,
	 * yearExpire, expireInfo and longestDeadline, and the only one with its own equals.
	 */
	public static class VipListBean extends VipBase implements Parcelable {

		public VipListBean() {
			super();
		}

		/**
		 * Two beans are equal when autoRenew, level, paidSign, status, payType, vType, type,
		 * deadline, remark, yearExpire, expireInfo and longestDeadline all match. Code, msg, name,
		 * channel and validity are ignored, so two entries differing only in msg compare equal. A
		 * field that is null on both sides counts as equal; null on only one side does not.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o instanceof VipListBean) {
				VipListBean vip = (VipListBean) o;
				// Objects.equals exists from API level 19 (KITKAT). On older devices the else
				// branch repeats the same null-safe comparison by hand, so both branches have to
				// list the same fields.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					return Objects.equals(autoRenew, vip.autoRenew)
							&& Objects.equals(level, vip.level)
							&& Objects.equals(paidSign, vip.paidSign)
							&& Objects.equals(status, vip.status)
							&& Objects.equals(payType, vip.payType)
							&& Objects.equals(vType, vip.vType)
							&& Objects.equals(type, vip.type)
							&& Objects.equals(deadline, vip.deadline)
							&& Objects.equals(remark, vip.remark)
							&& Objects.equals(yearExpire, vip.yearExpire)
							&& Objects.equals(expireInfo, vip.expireInfo)
							&& longestDeadline == vip.longestDeadline;
				}else{
					// Each clause is true when both references are the same, including both null,
					// or when the left value is non-null and equals the right one.
					return (autoRenew == vip.autoRenew || (autoRenew != null && autoRenew.equals(vip.autoRenew)))
							&& (level == vip.level || (level != null && level.equals(vip.level)))
							&& (paidSign == vip.paidSign || (paidSign != null && paidSign.equals(vip.paidSign)))
							&& (status == vip.status || (status != null && status.equals(vip.status)))
							&& (payType == vip.payType || (payType != null && payType.equals(vip.payType)))
							&& (vType == vip.vType || (vType != null && vType.equals(vip.vType)))
							&& (type == vip.type || (type != null && type.equals(vip.type)))
							&& (deadline == vip.deadline || (deadline != null && deadline.equals(vip.deadline)))
							&& (remark == vip.remark || (remark != null && remark.equals(vip.remark)))
							&& (yearExpire == vip.yearExpire || (yearExpire != null && yearExpire.equals(vip.yearExpire)))
							&& (expireInfo == vip.expireInfo || (expireInfo != null && expireInfo.equals(vip.expireInfo)))
							&& longestDeadline == vip.longestDeadline;
				}
			}
			return false;
		}

		protected String getVipName() {
			return "VipListBean";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.code);
			dest.writeString(this.msg);
			dest.writeString(this.level);
			dest.writeString(this.status);
			dest.writeString(this.payType);
			dest.writeString(this.vType);
			dest.writeString(this.type);
			dest.writeString(this.deadline);
			dest.writeString(this.remark);
			dest.writeString(this.autoRenew);
			dest.writeString(this.paidSign);
			dest.writeString(this.yearExpire);
			dest.writeString(this.expireInfo);
			dest.writeLong(this.longestDeadline);
		}

		/**
		 * Copies every field the parcel carries, plus name and channel; validity is not copied. A
		 * null source gives an empty bean whose longestDeadline is 0.
		 */
		public VipListBean(VipListBean v) {
			super();
			if(v == null){
				return;
			}
			this.code = v.code;
			this.msg = v.msg;
			this.level = v.level;
			this.status = v.status;
			this.payType = v.payType;
			this.name = v.name;
			this.vType = v.vType;
			this.type = v.type;
			this.deadline = v.deadline;
			this.channel = v.channel;
			this.remark = v.remark;
			this.autoRenew = v.autoRenew;
			this.paidSign = v.paidSign;
			this.yearExpire = v.yearExpire;
			this.expireInfo = v.expireInfo;
			this.longestDeadline = v.longestDeadline;
		}

		/**
		 * Mirrors writeToParcel: thirteen strings, then the long. Reading longestDeadline with any
		 * other type or at any other position would misplace it.
		 */
		protected VipListBean(Parcel in) {
			super();
			this.code = in.readString();
			this.msg = in.readString();
			this.level = in.readString();
			this.status = in.readString();
			this.payType = in.readString();
			this.vType = in.readString();
			this.type = in.readString();
			this.deadline = in.readString();
			this.remark = in.readString();
			this.autoRenew = in.readString();
			this.paidSign = in.readString();
			this.yearExpire = in.readString();
			this.expireInfo = in.readString();
			this.longestDeadline = in.readLong();
		}

		/**
		 * Used by LoginResponse's readTypedList to rebuild each list entry, so the field has to
		 * keep the name CREATOR.
		 */
		public static final Creator<VipListBean> CREATOR = new Creator<VipListBean>() {
			@Override
			public VipListBean createFromParcel(Parcel source) {
				return new VipListBean(source);
			}

			@Override
			public VipListBean[] newArray(int size) {
				return new VipListBean[size];
			}
		};
	}
}
