// Stand-in of the app's server: the roster of a store as a PDF, and the roster pushed to staff.
package server;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * roster/pdf and roster/push_notification (bearer token). The PDF is the roster/team answer of the
 * same query (store, period) drawn with PDFBox: per employee of the store, its balances in days
 * (show_balance=1) and a line for each roster of each chosen status (show_availability,
 * show_pending, show_confirmed =1), in Base64 in "response". A push adds a row per employee to
 * the "notifications" table.
 */
final class ExportApi implements Server.Api {
    private static final String[] STATUSES = {"availability", "pending", "confirmed"};
    private static final String[] BALANCES = {"Work", "AL", "SL", "R", "PL"};

    @Override
    public void routes(Server server) {
        server.route("GET", "roster/pdf", this::pdf);
        server.route("POST", "roster/push_notification", this::push);
    }

    /** ?store_id, start_date, end_date, time_range (as roster/team), show_balance, show_availability, show_pending, show_confirmed. */
    private Reply pdf(Call call) throws JSONException {
        Reply team = new RosterApi().team(call);
        if (team.status() != 200) return team;
        JSONObject data = new JSONObject(new String(team.body(), StandardCharsets.UTF_8)).getJSONObject("data");
        JSONObject store = data.getJSONObject("store");
        List<String> lines = new ArrayList<>();
        lines.add("Roster " + store.optString("code") + " " + store.optString("localized_name"));
        lines.add(data.getString("current_start_date_ymd") + " - " + data.getString("current_end_date_ymd"));
        JSONArray employees = data.getJSONArray("employees"), result = data.getJSONArray("result"), dates = data.getJSONArray("dates");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject entry = result.getJSONObject(i);
            lines.add("");
            lines.add(employees.getJSONObject(i).optString("display_name"));
            if ("1".equals(call.text("show_balance"))) {
                StringBuilder balance = new StringBuilder("  Balance (days):");
                for (String key : BALANCES) balance.append(" ").append(key).append(" ").append(entry.getJSONObject("balances").getJSONObject("days").opt(key));
                lines.add(balance.toString());
            }
            for (int d = 0; d < dates.length(); d++) {
                String date = dates.getJSONObject(d).getString("value");
                for (String status : STATUSES) {
                    if (!"1".equals(call.text("show_" + status))) continue;
                    JSONArray rosters = entry.getJSONObject(date).getJSONArray(status);
                    for (int k = 0; k < rosters.length(); k++) lines.add("  " + date + " " + status + " " + describe(rosters.getJSONObject(k)));
                }
            }
        }
        return Reply.ok("response", Base64.getEncoder().encodeToString(draw(lines)));
    }

    /** The kind's code and name; a shift's times. */
    private static String describe(JSONObject roster) {
        String type = roster.optString("type");
        JSONObject kind = roster.optJSONObject(type.equals("shift") ? "shift_type" : type.equals("leave") ? "leave_type" : "unavailability_type");
        String name = kind == null ? type : kind.optString("code") + " " + kind.optString("localized_name");
        return type.equals("shift") ? name + " " + roster.optString("start_time") + "-" + roster.optString("end_time") : name;
    }

    /** A4 pages of Helvetica text lines (characters outside ASCII as '?'). */
    private static byte[] draw(List<String> lines) {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPageContentStream text = null;
            float y = 0;
            for (String line : lines) {
                if (text == null || y < 40) {
                    if (text != null) {
                        text.endText();
                        text.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    text = new PDPageContentStream(document, page);
                    text.beginText();
                    text.setFont(font, 10);
                    text.setLeading(14);
                    y = page.getMediaBox().getHeight() - 40;
                    text.newLineAtOffset(40, y);
                }
                text.showText(line.replaceAll("[^\\x20-\\x7E]", "?"));
                text.newLine();
                y -= 14;
            }
            text.endText();
            text.close();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {store_id, start_date, end_date, empl_ids: [..]}: a notification of the period's roster to each employee. */
    private Reply push(Call call) throws JSONException {
        Records records = Records.of(call);
        JSONObject store = records.find("stores", call.params().optInt("store_id"));
        JSONArray ids = call.params().optJSONArray("empl_ids");
        if (store == null) return Reply.invalid("store_id", "The selected store is invalid.");
        if (ids == null || ids.length() == 0) return Reply.invalid("empl_ids", "The empl ids field is required.");
        for (int i = 0; i < ids.length(); i++) {
            if (records.find("employees", ids.optInt(i)) == null) return Reply.invalid("empl_ids." + i, "The selected employee is invalid.");
        }
        for (int i = 0; i < ids.length(); i++) {
            records.add("notifications", new JSONObject().put("empl_id", ids.getInt(i)).put("store_id", store.getInt("id"))
                    .put("start_date", call.text("start_date")).put("end_date", call.text("end_date"))
                    .put("message", "Your roster of " + store.optString("localized_name") + " for " + call.text("start_date")
                            + " - " + call.text("end_date") + " is out."));
        }
        return Reply.ok();
    }
}
