/*
 * Holds one personal-information record, either a contact or a call-log entry, chosen by an
 * integer type code. Records arrive in two ways: the byte-array constructor decodes a
 * native-byte-order stream of length-prefixed fields through the nested attachData methods, and
 * the Parcel constructor rebuilds a record written earlier by writeToParcel. Each nested class
 * encodes its own fields for both paths, and a Contact or CallLog hands its sub-blobs to the
 * nested classes' decoders. The shared readBytes helper bounds every length-prefixed read against
 * the bytes that remain.
 */
package android.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps exactly one payload: mContact when type is TYPE_CONTACT, mCallLog when it is
 * TYPE_CALL_LOG; the other field stays null.
 */
public final class IVTPimData implements Parcelable {

	/**
	 * Any other code makes the constructors build neither payload, so both getters then return
	 * null.
	 */
	public static final int TYPE_CONTACT = 1;
	public static final int TYPE_CALL_LOG = 2;

	/**
	 * Fixed at construction; it decides which payload exists and which value writeToParcel emits
	 * after the type int.
	 */
	private final int type;
	private Contact mContact;
	private CallLog mCallLog;

	/**
	 * Contact card made of scalar strings, optional nested parts and five optional lists, each
	 * with its own parcel and byte codec.
	 */
	public static final class Contact implements Parcelable {
		/**
		 * Five name parts, defaulting to empty strings rather than null.
		 */
		public static final class Name implements Parcelable {
			public String firstName;
			public String middleName;
			public String lastName;
			public String nickName;
			public String prefixName;

			/**
			 * Reads the five strings in the same order writeToParcel writes them: first, middle,
			 * last, nick, prefix.
			 */
			public Name(Parcel source) {
				firstName = source.readString();
				middleName = source.readString();
				lastName = source.readString();
				nickName = source.readString();
				prefixName = source.readString();
			}

			public Name() {
				this.firstName = "";
				this.middleName = "";
				this.lastName = "";
				this.nickName = "";
				this.prefixName = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				String content = "";
				if (firstName != null) {
					content = firstName;
				}
				dest.writeString(content);

				content = "";
				if (middleName != null) {
					content = middleName;
				}
				dest.writeString(content);

				content = "";
				if (lastName != null) {
					content = lastName;
				}
				dest.writeString(content);

				content = "";
				if (nickName != null) {
					content = nickName;
				}
				dest.writeString(content);

				content = "";
				if (prefixName != null) {
					content = prefixName;
				}
				dest.writeString(content);
			}

			public static final Parcelable.Creator<Name> CREATOR = new Parcelable.Creator<Name>() {

				@Override
				public Name createFromParcel(Parcel source) {
					return new Name(source);
				}

				@Override
				public Name[] newArray(int size) {
					return new Name[size];
				}
			};

			/**
			 * The byte layout orders the fields differently from the parcel: first, last, middle,
			 * prefix, nick, each as an int length and then that many bytes. A length of zero or
			 * less keeps the field's current value. A missing int or a length larger than what
			 * remains throws BufferUnderflowException, and fields decoded before that point stay
			 * set.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				// Lengths are read in the platform's native byte order, so the producer must use
				// the same endianness.
				bb.order(ByteOrder.nativeOrder());
				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					// Bytes are turned into text with the platform default charset.
					firstName = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					lastName = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					middleName = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					prefixName = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					nickName = new String(buffer);
				}
			}
		}

		/**
		 * Employer details; the byte form and the parcel use the same order: name, department,
		 * role, title.
		 */
		public static final class Organization implements Parcelable {
			public String name;
			public String department;
			public String role;
			public String title;

			public Organization(Parcel source) {
				name = source.readString();
				department = source.readString();
				role = source.readString();
				title = source.readString();
			}

			public Organization() {
				this.name = "";
				this.department = "";
				this.role = "";
				this.title = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				String content = "";
				if (name != null) {
					content = name;
				}
				dest.writeString(content);

				content = "";
				if (department != null) {
					content = department;
				}
				dest.writeString(content);

				content = "";
				if (role != null) {
					content = role;
				}
				dest.writeString(content);

				content = "";
				if (title != null) {
					content = title;
				}
				dest.writeString(content);
			}

			public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {

				@Override
				public Organization createFromParcel(Parcel source) {
					return new Organization(source);
				}

				@Override
				public Organization[] newArray(int size) {
					return new Organization[size];
				}
			};

			/**
			 * Four int-length-prefixed strings; a non-positive length leaves the field at its
			 * current value.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					name = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					department = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					role = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					title = new String(buffer);
				}
			}

		}

		/**
		 * Contact picture given as a type code, a URL string and raw image bytes.
		 */
		public static final class Photo implements Parcelable {

			/**
			 * 524288 bytes; image bytes cross a parcel only when dataSize is strictly between 0
			 * and this value.
			 */
			public static final int MAX_PHOTO_SIZE = 1024 * 512;
			public int type;
			public String url;
			public int dataSize;
			public byte[] data;

			public Photo(Parcel source) {
				type = source.readInt();
				url = source.readString();
				dataSize = source.readInt();
				// Uses the same bounds test as writeToParcel, so reader and writer agree on
				// whether a byte array follows.
				if (dataSize > 0 && dataSize < MAX_PHOTO_SIZE) {
					data = new byte[dataSize];
					source.readByteArray(data);
				}
			}

			public Photo() {
				this.type = 0;
				this.url = "";
				this.dataSize = 0;
				this.data = null;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				dest.writeInt(this.type);
				dest.writeString(url != null ? url : "");
				dest.writeInt(dataSize);
				// At MAX_PHOTO_SIZE or above, only the size int is written, and the bytes are
				// dropped from the parcel copy.
				if (dataSize > 0 && dataSize < MAX_PHOTO_SIZE) {
					dest.writeByteArray(data);
				}
			}

			public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

				@Override
				public Photo createFromParcel(Parcel source) {
					return new Photo(source);
				}

				@Override
				public Photo[] newArray(int size) {
					return new Photo[size];
				}
			};

			/**
			 * Layout: a type int, then the URL as length and bytes, then the image as length and
			 * bytes. dataSize takes the decoded length even when it is zero or negative, and it is
			 * not capped here, so an image decoded at 600000 bytes stays in memory but is not
			 * written into a parcel.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				type = bb.getInt();

				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					url = new String(buffer);
				}

				size = bb.getInt();
				dataSize = size;

				if (size > 0) {
					this.data = readBytes(bb, size);
				}
			}
		}

		/**
		 * One phone number, with a preferred flag and a type code from the constants below.
		 */
		public static final class Telephone implements Parcelable {
			public static final int TYPE_UNKOWN = 0;
			public static final int TYPE_HOME = 1;
			public static final int TYPE_WORK = 2;
			public static final int TYPE_CELL = 3;
			public static final int TYPE_PAGER = 4;

			public boolean isPreferred;
			public int type;
			public String telephone;

			/**
			 * The preferred flag crosses the parcel as an int, where Address, Email, Url and IM
			 * use a byte, so each reader must match its own writer.
			 */
			public Telephone(Parcel source) {
				this.isPreferred = source.readInt() > 0;
				this.type = source.readInt();
				this.telephone = source.readString();
			}

			public Telephone() {
				this.isPreferred = false;
				this.type = 0;
				this.telephone = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				dest.writeInt(isPreferred ? 1 : 0);
				dest.writeInt(this.type);
				dest.writeString(this.telephone != null ? this.telephone : "");
			}

			public static final Parcelable.Creator<Telephone> CREATOR = new Parcelable.Creator<Telephone>() {

				@Override
				public Telephone createFromParcel(Parcel source) {
					return new Telephone(source);
				}

				@Override
				public Telephone[] newArray(int size) {
					return new Telephone[size];
				}
			};

			/**
			 * Layout: a preferred int, a type int, then the number as length and bytes. For
			 * example, ints 1, 3, 5 followed by the five bytes of "55512" give isPreferred true,
			 * type 3 and telephone "55512", 17 bytes in all.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				this.isPreferred = bb.getInt() > 0;
				this.type = bb.getInt();

				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.telephone = new String(buffer);
				}
			}
		}

		/**
		 * Postal address; the parcel and the byte form both order the strings from nation down to
		 * addressExtended.
		 */
		public static final class Address implements Parcelable {
			public boolean isPreferred;
			public int type;
			public String addressExtended;
			public String postCODE;
			public String postBox;
			public String street;
			public String city;
			public String region;
			public String nation;

			/**
			 * Only a flag byte equal to 1 counts as preferred.
			 */
			public Address(Parcel source) {
				isPreferred = source.readByte() == 1;
				this.type = source.readInt();
				nation = source.readString();
				region = source.readString();
				city = source.readString();
				street = source.readString();
				postBox = source.readString();
				postCODE = source.readString();
				addressExtended = source.readString();
			}

			public Address() {
				this.isPreferred = false;
				this.type = 0;
				this.addressExtended = "";
				this.postCODE = "";
				this.postBox = "";
				this.street = "";
				this.city = "";
				this.region = "";
				this.nation = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				dest.writeByte(isPreferred ? (byte) 1 : 0);
				dest.writeInt(this.type);
				dest.writeString(this.nation != null ? this.nation : "");
				dest.writeString(this.region != null ? this.region : "");
				dest.writeString(this.city != null ? this.city : "");
				dest.writeString(this.street != null ? this.street : "");
				dest.writeString(this.postBox != null ? this.postBox : "");
				dest.writeString(this.postCODE != null ? this.postCODE : "");
				dest.writeString(this.addressExtended != null ? this.addressExtended
						: "");
			}

			public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

				@Override
				public Address createFromParcel(Parcel source) {
					return new Address(source);
				}

				@Override
				public Address[] newArray(int size) {
					return new Address[size];
				}
			};

			/**
			 * Two header ints (preferred if positive, then type), followed by seven
			 * length-prefixed strings; a non-positive length keeps the default "".
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				this.isPreferred = bb.getInt() > 0;
				this.type = bb.getInt();

				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.nation = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.region = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.city = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.street = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.postBox = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.postCODE = new String(buffer);
				}

				size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.addressExtended = new String(buffer);
				}
			}
		}

		/**
		 * Email entry: a preferred flag, a type code and the address text.
		 */
		public static final class Email implements Parcelable {
			public boolean isPreferred;
			public int type;
			public String email;

			/**
			 * Flag byte, type int, string, in the same order writeToParcel uses.
			 */
			public Email(Parcel source) {
				isPreferred = source.readByte() == 1;
				this.type = source.readInt();
				this.email = source.readString();
			}

			public Email() {
				this.isPreferred = false;
				this.type = 0;
				this.email = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				dest.writeByte(isPreferred ? (byte) 1 : 0);
				dest.writeInt(this.type);
				dest.writeString(this.email != null ? this.email : "");
			}

			public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {

				@Override
				public Email createFromParcel(Parcel source) {
					return new Email(source);
				}

				@Override
				public Email[] newArray(int size) {
					return new Email[size];
				}
			};

			/**
			 * Same shape as Telephone: two ints and then one length-prefixed string.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				this.isPreferred = bb.getInt() > 0;
				this.type = bb.getInt();

				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.email = new String(buffer);
				}
			}
		}

		/**
		 * Web-address entry, encoded the same way as Email.
		 */
		public static final class Url implements Parcelable {
			public boolean isPreferred;
			public int type;
			public String url;

			public Url(Parcel source) {
				isPreferred = source.readByte() == 1;
				this.type = source.readInt();
				this.url = source.readString();
			}

			public Url() {
				this.isPreferred = false;
				this.type = 0;
				this.url = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				dest.writeByte(isPreferred ? (byte) 1 : 0);
				dest.writeInt(this.type);
				dest.writeString(this.url != null ? this.url : "");
			}

			public static final Parcelable.Creator<Url> CREATOR = new Parcelable.Creator<Url>() {

				@Override
				public Url createFromParcel(Parcel source) {
					return new Url(source);
				}

				@Override
				public Url[] newArray(int size) {
					return new Url[size];
				}
			};

			/**
			 * Preferred int, type int, then the URL as length and bytes.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				this.isPreferred = bb.getInt() > 0;
				this.type = bb.getInt();

				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.url = new String(buffer);
				}
			}
		}

		/**
		 * Messaging entry, encoded the same way as Email and Url.
		 */
		public static final class IM implements Parcelable {
			public boolean isPreferred;
			public int type;
			public String url;

			public IM(Parcel source) {
				isPreferred = source.readByte() == 1;
				this.type = source.readInt();
				this.url = source.readString();
			}

			public IM() {
				this.isPreferred = false;
				this.type = 0;
				this.url = "";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flag) {
				dest.writeByte(isPreferred ? (byte) 1 : 0);
				dest.writeInt(this.type);
				dest.writeString(this.url != null ? this.url : "");
			}

			public static final Parcelable.Creator<IM> CREATOR = new Parcelable.Creator<IM>() {

				@Override
				public IM createFromParcel(Parcel source) {
					return new IM(source);
				}

				@Override
				public IM[] newArray(int size) {
					return new IM[size];
				}
			};

			/**
			 * Preferred int, type int, then the handle as length and bytes.
			 */
			public void attachData(byte[] data) {

				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.nativeOrder());
				this.isPreferred = bb.getInt() > 0;
				this.type = bb.getInt();

				int size = bb.getInt();

				if (size > 0) {
					byte[] buffer = readBytes(bb, size);
					this.url = new String(buffer);
				}
			}

		}

		/**
		 * String members are always written to the parcel, with null becoming "". Object and list
		 * members go behind a presence byte and can be null.
		 */
		public String id;
		public Name name;
		public String birthday;
		public String anniversary;
		public String group;
		public String memo;
		public Organization organization;
		public Photo photo;
		public List<Telephone> telephoneList;
		public List<Address> addressList;
		public List<Email> emailList;
		public List<Url> urlList;
		public List<IM> imList;

		/**
		 * Must mirror writeToParcel step by step. Each optional member is preceded by a byte, and
		 * only the value 1 means a value follows; otherwise the member stays null.
		 */
		public Contact(Parcel source) {
			id = source.readString();
			byte valid = source.readByte();
			if (valid == 1) {
				// readValue relies on the class tag written by writeValue, and the class loader
				// lets it find the nested Parcelable's CREATOR.
				name = (Name) source.readValue(Name.class.getClassLoader());
			}
			birthday = source.readString();
			anniversary = source.readString();
			group = source.readString();
			memo = source.readString();

			valid = source.readByte();
			if (valid == 1) {
				organization = (Organization) source
						.readValue(Organization.class.getClassLoader());
			}

			valid = source.readByte();
			if (valid == 1) {
				photo = (Photo) source.readValue(Photo.class.getClassLoader());
			}

			valid = source.readByte();
			if (valid == 1) {
				// A list is created only when its flag is set, so an absent list stays null
				// instead of becoming empty.
				telephoneList = new ArrayList<Contact.Telephone>();
				source.readList(telephoneList,
						Contact.Telephone.class.getClassLoader());
			}

			valid = source.readByte();
			if (valid == 1) {
				addressList = new ArrayList<Contact.Address>();
				source.readList(addressList,
						Contact.Address.class.getClassLoader());
			}

			valid = source.readByte();
			if (valid == 1) {
				emailList = new ArrayList<Contact.Email>();
				source.readList(emailList,
						Contact.Email.class.getClassLoader());
			}

			valid = source.readByte();
			if (valid == 1) {
				urlList = new ArrayList<Contact.Url>();
				source.readList(urlList, Contact.Url.class.getClassLoader());
			}

			valid = source.readByte();
			if (valid == 1) {
				imList = new ArrayList<Contact.IM>();
				source.readList(imList, Contact.IM.class.getClassLoader());
			}
		}

		/**
		 * Private, so only IVTPimData creates empty contacts. name starts non-null, while all
		 * optional parts and lists start null and stay null unless attachData finds data for them.
		 */
		private Contact() {
			this.id = "";
			this.name = new Contact.Name();
			this.birthday = "";
			this.anniversary = "";
			this.group = "";
			this.memo = "";
			this.organization = null;
			this.photo = null;
			this.telephoneList = null;
			this.addressList = null;
			this.emailList = null;
			this.urlList = null;
			this.imList = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {

			String content = "";
			if (id != null) {
				content = id;
			}
			dest.writeString(content);

			if (name != null) {
				dest.writeByte((byte) 1);
				dest.writeValue(name);
			} else {
				dest.writeByte((byte) 0);
			}

			content = "";
			if (birthday != null) {
				content = birthday;
			}
			dest.writeString(content);

			content = "";
			if (anniversary != null) {
				content = anniversary;
			}
			dest.writeString(content);

			content = "";
			if (group != null) {
				content = group;
			}
			dest.writeString(content);

			content = "";
			if (memo != null) {
				content = memo;
			}
			dest.writeString(content);

			if (organization != null) {
				dest.writeByte((byte) 1);
				dest.writeValue(organization);
			} else {
				dest.writeByte((byte) 0);
			}

			if (photo != null) {
				dest.writeByte((byte) 1);
				dest.writeValue(photo);
			} else {
				dest.writeByte((byte) 0);
			}

			if (telephoneList != null) {
				dest.writeByte((byte) 1);
				dest.writeList(telephoneList);
			} else {
				dest.writeByte((byte) 0);
			}

			if (addressList != null) {
				dest.writeByte((byte) 1);
				dest.writeList(addressList);
			} else {
				dest.writeByte((byte) 0);
			}

			if (emailList != null) {
				dest.writeByte((byte) 1);
				dest.writeList(emailList);
			} else {
				dest.writeByte((byte) 0);
			}

			if (urlList != null) {
				dest.writeByte((byte) 1);
				dest.writeList(urlList);
			} else {
				dest.writeByte((byte) 0);
			}

			if (imList != null) {
				dest.writeByte((byte) 1);
				dest.writeList(imList);
			} else {
				dest.writeByte((byte) 0);
			}
		}

		public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

			@Override
			public Contact createFromParcel(Parcel source) {
				return new Contact(source);
			}

			@Override
			public Contact[] newArray(int size) {
				return new Contact[size];
			}

		};

		/**
		 * Layout: id, name blob, birthday, anniversary, group, memo, organization blob, photo
		 * blob, then five lists in the order telephone, address, email, url, im. Each scalar or
		 * blob is an int length followed by bytes; each list is an int count followed by count
		 * length-prefixed entries. A null array leaves the defaults from the constructor.
		 */
		public void attachData(byte[] data) {

			if (data == null) {
				return;
			}
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.nativeOrder());
			int size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				id = new String(buffer);
			}

			// The name is a nested blob. Its bytes are copied out and passed to Name.attachData,
			// which wraps them in a new buffer and reads its own length-prefixed fields from
			// offset 0.
			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				name = new Contact.Name();
				name.attachData(buffer);
			}

			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				birthday = new String(buffer);
			}

			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				anniversary = new String(buffer);
			}

			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				group = new String(buffer);
			}

			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				memo = new String(buffer);
			}

			size = bb.getInt();

			// Organization and photo are created only when their blob has a positive length, so
			// they stay null otherwise.
			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				organization = new Contact.Organization();
				organization.attachData(buffer);
			}

			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				photo = new Contact.Photo();
				photo.attachData(buffer);
			}

			// Entries with a size of zero or less are skipped, so a list can end up shorter than
			// count.
			int count = bb.getInt();

			// A count of zero or less leaves telephoneList null. Every entry's size int is read
			// even when the entry is skipped, which keeps the buffer position aligned.
			if (count > 0) {
				telephoneList = new ArrayList<Contact.Telephone>();
				for (int i = 0; i < count; i++) {
					size = bb.getInt();

					if (size > 0) {
						byte[] buffer = readBytes(bb, size);
						Contact.Telephone tel = new Contact.Telephone();
						tel.attachData(buffer);
						telephoneList.add(tel);
					}
				}
			}

			count = bb.getInt();

			// Same count-then-entries scheme for addresses.
			if (count > 0) {
				addressList = new ArrayList<Contact.Address>();
				for (int i = 0; i < count; i++) {
					size = bb.getInt();

					if (size > 0) {
						byte[] buffer = readBytes(bb, size);
						Contact.Address addr = new Contact.Address();
						addr.attachData(buffer);
						addressList.add(addr);
					}
				}
			}

			count = bb.getInt();

			// Same scheme for email entries.
			if (count > 0) {
				emailList = new ArrayList<Contact.Email>();
				for (int i = 0; i < count; i++) {
					size = bb.getInt();

					if (size > 0) {
						byte[] buffer = readBytes(bb, size);
						Contact.Email email = new Contact.Email();
						email.attachData(buffer);
						emailList.add(email);
					}
				}
			}

			count = bb.getInt();

			// Same scheme for URL entries.
			if (count > 0) {
				urlList = new ArrayList<Contact.Url>();
				for (int i = 0; i < count; i++) {
					size = bb.getInt();

					if (size > 0) {
						byte[] buffer = readBytes(bb, size);
						Contact.Url url = new Contact.Url();
						url.attachData(buffer);
						urlList.add(url);
					}
				}
			}

			count = bb.getInt();

			// Same scheme for messaging entries, which is the last section the decoder reads.
			if (count > 0) {
				imList = new ArrayList<Contact.IM>();
				for (int i = 0; i < count; i++) {
					size = bb.getInt();

					if (size > 0) {
						byte[] buffer = readBytes(bb, size);
						Contact.IM im = new Contact.IM();
						im.attachData(buffer);
						imList.add(im);
					}
				}
			}
		}
	}

	/**
	 * Call record: direction code, caller name, number and time of the call.
	 */
	public static final class CallLog implements Parcelable {
		public static final int UNKNOWN_CALL = 0;
		public static final int INCOMING_CALL = 1;
		public static final int OUTGOING_CALL = 2;
		public static final int MISSED_CALL = 3;

		public int type;
		public Contact.Name name;
		public Contact.Telephone telephone;
		public Time time;

		/**
		 * After a parcel read, telephone is never null, because a missing one is replaced by an
		 * empty Telephone. name and time stay null when their flags are absent.
		 */
		public CallLog(Parcel in) {
			type = in.readInt();
			byte valid = in.readByte();
			if (valid == 1) {
				name = (Contact.Name) in.readValue(Contact.Name.class
						.getClassLoader());
			}
			valid = in.readByte();
			if (valid == 1) {
				telephone = (Contact.Telephone) in
						.readValue(Contact.Telephone.class.getClassLoader());
			} else {
				this.telephone = new Contact.Telephone();
			}
			valid = in.readByte();
			if (valid == 1) {
				// The time crosses the parcel as epoch milliseconds, and set(millis) recomputes
				// its calendar fields.
				this.time = new Time();
				long millis = in.readLong();
				this.time.set(millis);
			}
		}

		/**
		 * time is allocated here because attachData writes straight into its fields and needs it
		 * to be non-null.
		 */
		private CallLog() {
			this.type = UNKNOWN_CALL;
			this.name = null;
			this.telephone = new Contact.Telephone();
			this.time = new Time();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			dest.writeInt(this.type);

			if (name != null) {
				dest.writeByte((byte) 1);
				dest.writeValue(name);
			} else {
				dest.writeByte((byte) 0);
			}

			if (telephone != null) {
				dest.writeByte((byte) 1);
				dest.writeValue(telephone);
			} else {
				dest.writeByte((byte) 0);
			}

			if (time != null) {
				dest.writeByte((byte) 1);
				// toMillis(false) converts the calendar fields to milliseconds, taking the DST
				// flag into account, before they are sent.
				dest.writeLong(time.toMillis(false));
			} else {
				dest.writeByte((byte) 0);
			}
		}

		public static final Parcelable.Creator<CallLog> CREATOR = new Parcelable.Creator<CallLog>() {

			@Override
			public CallLog createFromParcel(Parcel source) {
				return new CallLog(source);
			}

			@Override
			public CallLog[] newArray(int size) {
				return new CallLog[size];
			}

		};

		/**
		 * Layout: a type int, six ints assigned as-is to year, month, monthDay, hour, minute and
		 * second without normalization, then a name blob and a telephone blob, each as length and
		 * bytes. A blob of non-positive length keeps the existing name (null) or telephone
		 * (empty).
		 */
		public void attachData(byte[] data) {
			if (data == null) {
				return;
			}
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.nativeOrder());
			type = bb.getInt();
			time.year = bb.getInt();
			time.month = bb.getInt();
			time.monthDay = bb.getInt();
			time.hour = bb.getInt();
			time.minute = bb.getInt();
			time.second = bb.getInt();

			int size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				this.name = new Contact.Name();
				name.attachData(buffer);
			}

			size = bb.getInt();

			if (size > 0) {
				byte[] buffer = readBytes(bb, size);
				this.telephone = new Contact.Telephone();
				telephone.attachData(buffer);
			}
		}

	}

	/**
	 * Creates an empty payload for the given type, with no bytes to decode.
	 */
	public IVTPimData(int type) {
		this.type = type;
		if (this.type == TYPE_CONTACT) {
			mContact = new Contact();
			mCallLog = null;
		} else if (this.type == TYPE_CALL_LOG) {
			mContact = null;
			mCallLog = new CallLog();
		}
	}

	/**
	 * Decodes values at once through the payload's attachData. A null array leaves the empty
	 * defaults, and a truncated array throws BufferUnderflowException out of this constructor.
	 */
	public IVTPimData(int type, byte[] values) {
		this.type = type;
		if (type == TYPE_CONTACT) {
			mContact = new Contact();
			mContact.attachData(values);
			mCallLog = null;
		} else if (type == TYPE_CALL_LOG) {
			mContact = null;
			mCallLog = new CallLog();
			mCallLog.attachData(values);
		}
	}

	public Contact getContact() {
		return mContact;
	}

	public CallLog getCallLog() {
		return mCallLog;
	}

	/**
	 * Reads the type int, then at most one value, matching the payload writeToParcel emitted for
	 * that type.
	 */
	public IVTPimData(Parcel in) {
		type = in.readInt();
		if (type == TYPE_CONTACT) {
			mContact = (Contact) in.readValue(Contact.class.getClassLoader());
		} else if (type == TYPE_CALL_LOG) {
			mCallLog = (CallLog) in.readValue(CallLog.class.getClassLoader());
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the type first so the reader knows which payload class to expect; the payload follows
	 * only when it is non-null.
	 */
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(type);
		if (type == TYPE_CONTACT) {
			if (mContact != null) {
				dest.writeValue(mContact);
			}
		} else if (type == TYPE_CALL_LOG) {
			if (mCallLog != null) {
				dest.writeValue(mCallLog);
			}
		}
	}

	public static final Parcelable.Creator<IVTPimData> CREATOR = new Parcelable.Creator<IVTPimData>() {

		@Override
		public IVTPimData createFromParcel(Parcel source) {
			return new IVTPimData(source);
		}

		@Override
		public IVTPimData[] newArray(int size) {
			return new IVTPimData[size];
		}
	};

	public void dump() {

	}

	/**
	 * Fails before allocating, so a declared size larger than the remaining bytes cannot force a
	 * large allocation. For example, size 100 with 10 bytes left throws at once. Callers pass only
	 * positive sizes.
	 */
	private static byte[] readBytes(ByteBuffer bb, int size) {
		if (size > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] buffer = new byte[size];
		bb.get(buffer);
		return buffer;
	}

	@Override
	public String toString() {
		// Starts with the numeric type. For example, a contact with first name "Ann" and one
		// number "123" gives "1 first Name:Ann nick Name: Telephone[0]:123", because the default
		// nickName is "" rather than null.
		String content = String.valueOf(type);
		if (type == TYPE_CONTACT) {
			Contact.Name name = mContact.name;
			if (name != null) {
				String fn = name.firstName;
				if (fn != null) {
					content += " first Name:";
					content += fn;
				}

				fn = name.nickName;
				if (fn != null) {
					content += " nick Name:";
					content += fn;
				}
			}

			List<Contact.Telephone> list = mContact.telephoneList;
			if (list != null) {
				// i advances for every entry, null ones included, so each printed index is the
				// entry's position in the list.
				int i = 0;
				for (Contact.Telephone tel : list) {
					if (tel != null) {
						String t = tel.telephone;
						if (t != null) {
							content += " Telephone[" + i + "]:";
							content += t;
						}
					}
					i++;
				}
			}
		}

		return content;
	}
}
