/*
 * Stand-in for the host platform: image attachments, one record per image in the named entity.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRImageAttachmentHelper {

	public static void uploadImage(String attachmentEntity, Map<String, List<Object>> images, long billId, String billEntity) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper(attachmentEntity);
		images.forEach((key, urls) -> urls.forEach(url -> {
			DynamicObject attachment = helper.generateEmptyDynamicObject();
			attachment.set("billid", billId);
			attachment.set("billentity", billEntity);
			attachment.set("imagekey", key);
			attachment.set("url", String.valueOf(url));
			helper.saveOne(attachment);
		}));
	}
}
