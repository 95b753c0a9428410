/*
 * Checks the validators of person-file saves: phone, email and credential numbers held by another
 * person, trimming of those values, emergency-contact completeness and format, credential format,
 * type and issue date, date order on several pages, and education authentication. Phone and email
 * holders are looked up across both the personal-file and contact entities. A holder's own records
 * pass, and so does a holder whose employment has an effective quit. Refusals are matched against
 * the exact list of validation messages.
 */
package kd.hr.hers.person;

import static kd.hr.hers.person.PersonFileHistoryOpTest.bill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hers.OpTestSupport;

/** The person-file save jobs and their validators. */
class PersonFileSaveOpTest extends OpTestSupport {

	/**
	 * The exact refusal for phone 13800138000 held by person 8; phone and otherphone on either
	 * entity produce the same text.
	 */
	private static final String PHONE_HELD = "手机号码“13800138000”已被人员“Wang”使用";

	private static OperationResult save(String entity, Object... keyValues) {
		return run(entity, "save", bill(entity, keyValues));
	}

	/**
	 * Demands exactly this one message, so an extra message from another rule also fails.
	 */
	private static void refused(String message, OperationResult result) {
		assertFalse(result.isSuccess());
		assertEquals(List.of(message), result.getValidateMessages());
	}

	/** Person 8, Wang, holds the phone 13800138000 and the business email w@x.com. */
	private static void wangHoldsPhoneAndEmail() {
		seed("hers_person", "id", 8L, "name", "Wang");
		seed("hers_percontact", "person", 8L, "phone", "13800138000", "busemail", "w@x.com");
	}

	/** Wang's employment has an effective quit. */
	private static void wangHasQuit() {
		// Links employee 80 to person 8 and records an effective quit for it; tests call it only
		// after their refusals have been checked against an active holder.
		seed("hers_empentrel", "person", 8L, "employee", 80L);
		seed("hers_personnelchange", "employee", 80L, "person", 8L, "changetype", "quit", "status", "effective");
	}

	@Test
	void personFileSaveTrimsAndRefusesAPhoneOrEmailAnotherPersonHolds() {
		String file = "hers_personfile";
		wangHoldsPhoneAndEmail();
		// The surrounding spaces are trimmed before the check, so the held value still matches.
		refused(PHONE_HELD, save(file, "person", 7L, "phone", " 13800138000 "));
		// otherphone is compared against the holder's phone too.
		refused(PHONE_HELD, save(file, "person", 7L, "otherphone", "13800138000"));
		refused("邮箱“w@x.com”已被人员“Wang”使用", save(file, "person", 7L, "peremail", "w@x.com"));
		// Wang's own record and a value nobody holds pass
		assertTrue(save(file, "person", 8L, "phone", "13800138000", "busemail", "w@x.com").isSuccess());
		// Leading and trailing spaces are stored trimmed.
		DynamicObject li = bill(file, "person", 7L, "phone", " 13900139000 ", "peremail", " li@x.com ");
		assertTrue(run(file, "save", li).isSuccess());
		DynamicObject stored = load(file, li.getLong("id"));
		assertEquals("13900139000", stored.getString("phone"));
		assertEquals("li@x.com", stored.getString("peremail"));
		// a holder who has quit does not block
		wangHasQuit();
		assertTrue(save(file, "person", 7L, "phone", "13800138000").isSuccess());
	}

	@Test
	void aPhoneOrEmailOnAnotherPersonsPersonalInfoPageIsTaken() {
		seed("hers_person", "id", 8L, "name", "Wang");
		// Here the holder's values exist only on the personal-file page, in otherphone and
		// peremail, yet they still block the contact page's phone and busemail.
		seed("hers_personfile", "person", 8L, "otherphone", "13800138000", "peremail", "w@x.com");
		DynamicObject other = bill("hers_percontact", "person", 7L, "workphone", "010-12345678");
		// The batch holds one refused bill and one clean bill; the next line shows the clean one
		// is still saved, so refusals apply bill by bill.
		refused(PHONE_HELD, run("hers_percontact", "save", bill("hers_percontact", "person", 7L, "phone", "13800138000"), other));
		assertEquals("010-12345678", load("hers_percontact", other.getLong("id")).getString("workphone"));
		refused(PHONE_HELD, save("hers_personfile", "person", 7L, "phone", "13800138000"));
		refused("邮箱“w@x.com”已被人员“Wang”使用", save("hers_percontact", "person", 7L, "busemail", "w@x.com"));
	}

	@Test
	void contactSaveTrimsAndRefusesAHeldPhoneABadOrIncompleteEmergencyContact() {
		String contact = "hers_percontact";
		wangHoldsPhoneAndEmail();
		refused(PHONE_HELD, save(contact, "person", 7L, "phone", "13800138000"));
		refused("邮箱“w@x.com”已被人员“Wang”使用", save(contact, "person", 7L, "busemail", "w@x.com"));
		// Name and relation are complete, so "12ab" triggers only the phone-format message.
		refused("请填写正确的紧急联系人电话号码",
				save(contact, "person", 7L, "e1name", "Zhang", "e1relation", ref(1L, "Father"), "e1phone", "12ab"));
		refused("请将紧急联系人的信息补充完整或清空", save(contact, "person", 7L, "e1name", "Zhang"));
		refused("请将紧急联系人的信息补充完整或清空", save(contact, "person", 7L, "e1relation", ref(1L, "Father")));

		// Only outer spaces are trimmed; the plus sign, inner spaces and dashes of the emergency
		// phone are accepted and kept.
		DynamicObject li = bill(contact, "person", 7L, "phone", "13900139000 ", "workphone", " 010-12345678", "e1name",
				"Zhang", "e1relation", ref(1L, "Father"), "e1phone", " +86 139-0013-9001 ");
		assertTrue(run(contact, "save", li).isSuccess());
		DynamicObject stored = load(contact, li.getLong("id"));
		assertEquals("13900139000", stored.getString("phone"));
		assertEquals("010-12345678", stored.getString("workphone"));
		assertEquals("+86 139-0013-9001", stored.getString("e1phone"));
		wangHasQuit();
		assertTrue(save(contact, "person", 7L, "phone", "13800138000").isSuccess());
	}

	@Test
	void percreSaveChecksTheNumberFormatItsHolderTheTypeAndTheIssueDate() {
		String percre = "hers_percre";
		String badNumber = "请填写正确的证件号码";
		seed("hers_person", "id", 8L, "name", "Wang");
		// Person 8 holds this number under credential type 1010.
		seed(percre, "person", 8L, "credentialstype", 1010L, "number", "11010519491231002X");
		refused("证件号码“11010519491231002X”已被人员“Wang”使用",
				save(percre, "person", 7L, "credentialstype", 1010L, "number", "11010519491231002X"));
		// a wrong check digit, a date that does not exist, a bad passport
		refused(badNumber, save(percre, "person", 7L, "credentialstype", 1010L, "number", "110105199003071234"));
		refused(badNumber, save(percre, "person", 7L, "credentialstype", 1030L, "number", "110105199002301230"));
		refused(badNumber, save(percre, "person", 7L, "credentialstype", 1020L, "number", "E12-345"));
		// An issue date of tomorrow is refused even though the number passes the format check.
		refused("签发日期不能晚于当前日期",
				save(percre, "person", 7L, "credentialstype", 1020L, "number", "E1234567", "issuedate", today(1)));

		assertTrue(save(percre, "person", 7L, "credentialstype", 1010L, "number", "110105199003071239").isSuccess());
		assertTrue(save(percre, "person", 7L, "credentialstype", 1020L, "number", "E1234567").isSuccess());
		// Person 7 already has a type 1010 credential from the save above. Since refused accepts
		// exactly one message, the 15-digit number passes the format rule and only the
		// duplicate-type rule fires.
		refused("已有同类型证件信息，请勿重复添加",
				save(percre, "person", 7L, "credentialstype", 1010L, "number", "110105900307123"));
		// the holder of a number who has quit does not block
		seed("hers_empentrel", "person", 8L, "employee", 80L);
		// The quit change names only employee 80; the relation seeded above ties it to person 8.
		seed("hers_personnelchange", "employee", 80L, "changetype", "quit", "status", "effective");
		assertTrue(save(percre, "person", 9L, "credentialstype", 1010L, "number", "11010519491231002X").isSuccess());
	}

	@Test
	void dateSavesRefuseFutureAndOutOfOrderDates() {
		String info = "hers_pernontsprop";
		// Both future dates are reported in one run, birthday first.
		assertEquals(List.of("出生日期不能晚于当前日期", "参加工作日期不能晚于当前日期"),
				save(info, "birthday", today(1), "beginservicedate", today(2)).getValidateMessages());
		refused("参加工作日期不能早于出生日期", save(info, "birthday", date("1990-01-01"), "beginservicedate", date("1989-01-01")));
		// The begin date is after the birthday but equal to the julian birthday, and that is
		// refused.
		refused("参加工作日期不能早于公历生日", save(info, "birthday", date("1990-01-01"), "beginservicedate",
				date("2010-01-01"), "julianbirthday", date("2010-01-01")));
		assertTrue(save(info, "birthday", date("1990-01-01"), "beginservicedate", date("2012-07-01")).isSuccess());

		refused("参加党派日期不能晚于当前日期", save("hers_perotherinfo", "joinpartydate", today(1)));
		assertTrue(save("hers_perotherinfo", "joinpartydate", today(-1)).isSuccess());

		String mainEdu = "hers_permainedu";
		refused("入学日期不能晚于毕业日期", save(mainEdu, "admissiondate", date("2020-09-01"), "gradutiondate", date("2020-06-01")));
		assertTrue(save(mainEdu, "admissiondate", date("2016-09-01"), "gradutiondate", date("2020-06-01")).isSuccess());
		// The graduation date may be left empty.
		assertTrue(save(mainEdu, "admissiondate", date("2016-09-01")).isSuccess());

		String rel = "hers_empentrel";
		refused("入职日期不能大于实际转正日期", save(rel, "startdate", date("2024-05-01"), "regulardate", date("2024-02-01")));
		// Probation with a term of 0 is refused.
		assertFalse(save(rel, "isprobation", "1", "probation", 0L).isSuccess());
		assertTrue(save(rel, "isprobation", "1", "probation", 6L, "startdate", date("2024-02-01")).isSuccess());
		// Only the last save stored a relation; refused saves store nothing.
		assertEquals(1, find(rel).length);
	}

	@Test
	void eduSaveRefusesAnAuthenticationWithoutItsApproval() {
		String edu = "hers_pereduexp";
		assertFalse(save(edu, "isautheneducation", "1").isSuccess());
		assertFalse(save(edu, "isauthendegree", "1").isSuccess());
		// The education approval is present, but the degree authentication has none, so the save
		// is refused.
		assertFalse(save(edu, "isautheneducation", "1", "diplomanapprove", "CHSI-1", "isauthendegree", "1").isSuccess());
		assertTrue(save(edu, "isautheneducation", "1", "diplomanapprove", "CHSI-1").isSuccess());
		// Of the four saves, only the last was accepted and stored.
		assertEquals(1, find(edu).length);
	}
}
