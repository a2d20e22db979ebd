/*
 * Draws a connection map into a FrameLayout from one of two inputs. With a
 * ConnectionMapObjectList, init splits the page into columns filled from right to left, one per
 * document type 1 to 6 present. drawObjectsBySection then gives each entry a RectangleView, and
 * drawArrows links each entry to the entries whose docNumber equals its baseNumber. With a
 * ServiceCallMapObjectList, a service call box on the left is linked by arrows to a single column
 * of documents on the right half. Both constructors finish with the customer card, and the step
 * order matters because the arrow steps read views made by earlier steps.
 */
package il.co.quatevo.connection_mapper.objects;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import il.co.quatevo.R;
import il.co.quatevo.connection_mapper.views.ArrowView;
import il.co.quatevo.connection_mapper.views.BPCardView;
import il.co.quatevo.connection_mapper.views.RectangleView;
import il.co.quatevo.connection_mapper.views.ServiceCallView;

import java.util.ArrayList;

public class MapPainter {
    private FrameLayout rootView;
    private ConnectionMapObjectList objectList;
    private int page_width;
    private int page_hight;
    private String cardCode;
    private String cardName;
    private int number_of_section;
    private int section_width;
    /**
     * One entry per column, holding its doc type, x range and item count; filled by init or
     * initServiceCallMap and read by the drawing steps.
     */
    private ArrayList<ScreenSection> screenSections = new ArrayList<ScreenSection>();
    private Activity activity;
    /**
     * Collects each RectangleView created while drawing.
     */
    private ArrayList<RectangleView> rectangleViewsArray = new ArrayList<RectangleView>();
    /**
     * Collects each arrow added to the layout.
     */
    private ArrayList<ArrowView> arrowViewsArray = new ArrayList<ArrowView>();
    private ServiceCallMapObjectList serviceCallMapObjectList;
    private ServiceCallView serviceCallView;
    /**
     * Shown as the number text of the service call box.
     */
    private int service_call_id;

    public MapPainter(Activity activity, FrameLayout rootView,
                      ConnectionMapObjectList objectList, int page_width, int page_hight,
                      String cardCode, String cardName) {
        this.activity = activity;
        this.rootView = rootView;
        this.objectList = objectList;
        this.page_width = page_width;
        this.page_hight = page_hight;
        this.cardCode = cardCode;
        this.cardName = cardName;
        this.number_of_section = 0;
        // init must run first because drawObjectsBySection needs its columns, and drawArrows needs
        // the views that drawObjectsBySection stores on each entry.
        init();
        drawObjectsBySection();
        drawArrows();
        drawBPCardInfo();
    }

    public MapPainter(Activity activity, FrameLayout rootView,
                      ServiceCallMapObjectList objectList, int page_width, int page_hight,
                      String cardCode, String cardName, int service_call_id) {
        this.activity = activity;
        this.rootView = rootView;
        this.serviceCallMapObjectList = objectList;
        this.page_width = page_width;
        this.page_hight = page_hight;
        this.cardCode = cardCode;
        this.cardName = cardName;
        this.service_call_id = service_call_id;
        this.number_of_section = 0;
        // Builds the one column that drawServiceCallDocumentSection fills; drawServiceCallInfo
        // must come before drawServiceCallArrows, which takes each arrow's start from
        // serviceCallView.
        initServiceCallMap();
        // service call section
        drawServiceCallInfo();
        // document sections
        drawServiceCallDocumentSection();
        // arrows sections
        drawServiceCallArrows();
        // bpcard info
        drawBPCardInfo();

    }


    private void init() {
        // Slot i becomes i+1 when any entry has doc type i+1 and stays 0 otherwise; entries with
        // any other doc type mark no slot.
        int[] sectionArr = new int[6];
        for (int i = 0; i < sectionArr.length; i++) {
            sectionArr[i] = 0;
        }
        for (int i = 0; i < objectList.getList().size(); i++) {
            if (objectList.getList().get(i).getDocType() == 1) {
                sectionArr[0] = 1;
            }
        }

        for (int i = 0; i < objectList.getList().size(); i++) {
            if (objectList.getList().get(i).getDocType() == 2) {
                sectionArr[1] = 2;
            }
        }

        for (int i = 0; i < objectList.getList().size(); i++) {
            if (objectList.getList().get(i).getDocType() == 3) {
                sectionArr[2] = 3;
            }
        }

        for (int i = 0; i < objectList.getList().size(); i++) {
            if (objectList.getList().get(i).getDocType() == 4) {
                sectionArr[3] = 4;
            }
        }

        for (int i = 0; i < objectList.getList().size(); i++) {
            if (objectList.getList().get(i).getDocType() == 5) {
                sectionArr[4] = 5;
            }
        }

        for (int i = 0; i < objectList.getList().size(); i++) {
            if (objectList.getList().get(i).getDocType() == 6) {
                sectionArr[5] = 6;
            }
        }
        // Counts the types present; with no entries the count stays 0, section_width stays 0 and
        // no column is made.
        for (int j : sectionArr) {
            if (j != 0)
                number_of_section++;
        }
        if (number_of_section > 0)
            section_width = page_width / number_of_section;
        int g = 0;
        for (int i = 0; i < sectionArr.length; i++) {
            if (sectionArr[i] != 0) {
                ScreenSection screenSection = new ScreenSection();
                screenSection.setDocType(sectionArr[i]);
                screenSection.setWidth(section_width);
                screenSection.setHight(page_hight);
                ++g;
                // Columns fill from the right edge in slot order. For example, page_width 1200
                // with types 1, 2 and 4 gives width 400 and start_x 800, 400 and 0, so type 1 is
                // rightmost.
                screenSection.setStart_x(page_width - section_width * g);
                screenSection.setEnd_x(screenSection.getStart_x() + section_width);
                screenSections.add(screenSection);
            }

        }
        // Counts the entries of each column; each column made here has at least one, which keeps
        // the division in drawObjectsBySection from using zero.
        for (int i = 0; i < screenSections.size(); i++) {
            for (int j = 0; j < objectList.getList().size(); j++) {
                if (objectList.getList().get(j).getDocType() == screenSections
                        .get(i).getDocType()) {
                    int number_of_items = screenSections.get(i)
                            .getNumber_of_items();
                    screenSections.get(i).setNumber_of_items(
                            number_of_items + 1);
                }
            }
        }
    }

    /**
     * Lays out each column's entries from top to bottom and stores the created view on each entry,
     * where drawArrows later reads it. A column with several entries stacks them. A lone entry is
     * centred, or placed at the height of a related entry in the busier column to its right.
     */
    private void drawObjectsBySection() {

        for (int i = 0; i < screenSections.size(); i++) {
            for (int j = 0; j < screenSections.get(i).getNumber_of_items(); j++) {
                // Example: page_hight 900 with three entries gives 300, so the tops are 30, 330
                // and 630.
                int rect_hight = page_hight
                        / screenSections.get(i).getNumber_of_items();
                int rect_margin_top = 30;
                for (int k = 0; k < objectList.getList().size(); k++) {
                    if (objectList.getList().get(k).getDocType() == screenSections
                            .get(i).getDocType()) {
                        // A lone entry next to a column on its right with several entries is lined
                        // up with the entry t whose targetNumber equals its docNumber. The view of
                        // t is read here, so it must already have been set by an earlier column.
                        if (screenSections.get(i).getNumber_of_items() == 1) {
                            if (i != 0) {
                                if (screenSections.get(i - 1)
                                        .getNumber_of_items() > 1) {
                                    boolean placed = false;
                                    for (int t = 0; t < objectList.getList()
                                            .size(); t++) {
                                        if (objectList.getList().get(k)
                                                .getDocNumber() == objectList
                                                .getList().get(t)
                                                .getTargetNumber()) {
                                            RectangleView view = new RectangleView(
                                                    activity,
                                                    screenSections.get(i)
                                                            .getStart_x(),
                                                    objectList.getList().get(t)
                                                            .getView().top_margin,
                                                    getDocumentTypeName(
                                                            objectList.getList()
                                                                    .get(k)
                                                                    .getDocType(),
                                                            activity),
                                                    String.valueOf(objectList
                                                            .getList().get(k)
                                                            .getDocNumber()),
                                                    objectList.getList().get(k)
                                                            .getShipDate());
                                            objectList.getList().get(k)
                                                    .setView(view);
                                            rectangleViewsArray.add(view);
                                            // With several matches, each match makes a view and
                                            // the entry keeps the last one, so the last match
                                            // decides its height.
                                            placed = true;
                                        }

                                    }
                                    // With no matching entry, the lone entry is centred, just as
                                    // when the column to its right holds one entry.
                                    if (!placed) {
                                        RectangleView view = new RectangleView(
                                                activity, screenSections.get(i)
                                                .getStart_x(), page_hight / 2
                                                - 100, getDocumentTypeName(
                                                objectList.getList().get(k)
                                                        .getDocType(), activity),
                                                String.valueOf(objectList.getList()
                                                        .get(k).getDocNumber()),
                                                objectList.getList().get(k)
                                                        .getShipDate());
                                        objectList.getList().get(k).setView(view);
                                        rectangleViewsArray.add(view);
                                    }
                                } else {
                                    RectangleView view = new RectangleView(
                                            activity, screenSections.get(i)
                                            .getStart_x(), page_hight / 2
                                            - 100, getDocumentTypeName(
                                            objectList.getList().get(k)
                                                    .getDocType(), activity),
                                            String.valueOf(objectList.getList()
                                                    .get(k).getDocNumber()),
                                            objectList.getList().get(k)
                                                    .getShipDate());
                                    objectList.getList().get(k).setView(view);
                                    rectangleViewsArray.add(view);
                                }
                            } else {
                                // The rightmost column holding one entry is centred at page_hight
                                // / 2 - 100; a page_hight of 900 gives a top of 350.
                                RectangleView view = new RectangleView(
                                        activity,
                                        screenSections.get(i).getStart_x(),
                                        page_hight / 2 - 100,
                                        getDocumentTypeName(objectList.getList()
                                                .get(k).getDocType(), activity),
                                        String.valueOf(objectList.getList()
                                                .get(k).getDocNumber()),
                                        objectList.getList().get(k)
                                                .getShipDate());
                                objectList.getList().get(k).setView(view);
                                rectangleViewsArray.add(view);
                            }

                        } else {
                            // With several entries in the column, each is placed at the running
                            // top, starting from 30.
                            RectangleView view = new RectangleView(activity,
                                    screenSections.get(i).getStart_x(),
                                    rect_margin_top, getDocumentTypeName(
                                    objectList.getList().get(k)
                                            .getDocType(), activity),
                                    String.valueOf(objectList.getList().get(k)
                                            .getDocNumber()), objectList
                                    .getList().get(k).getShipDate());
                            objectList.getList().get(k).setView(view);
                            rectangleViewsArray.add(view);
                        }
                        // Only entries of this column move the top, so the next one starts
                        // rect_hight lower.
                        rect_margin_top += rect_hight;
                        // Adds whichever view the entry holds now, so only the last view made in
                        // the matching loop is placed in the layout.
                        rootView.addView(objectList.getList().get(k).getView());
                    }
                }
            }
        }
    }

    /**
     * For each entry, draws one arrow to every entry whose docNumber equals its baseNumber, so
     * duplicate docNumbers give one arrow each. Both views must be set, which is why this runs
     * after drawObjectsBySection.
     */
    private void drawArrows() {

        for (int i = 0; i < objectList.getList().size(); i++) {
            ConnectionsMapObject obj = objectList.getList().get(i);
            for (int j = 0; j < objectList.getList().size(); j++) {
                if (obj.getBaseNumber() == objectList.getList().get(j)
                        .getDocNumber()) {
                    // The arrow runs from obj's right edge at its vertical middle to the matched
                    // view's left edge at its middle; a view at top 330 with hight 100 gives a y
                    // of 380.
                    ArrowView arrow = new ArrowView(activity, obj.getView()
                            .left_margin + obj.getView().width,
                            objectList.getList().get(j).getView()
                                    .left_margin,
                            obj.getView().top_margin
                                    + obj.getView().hight / 2, objectList
                            .getList().get(j).getView().top_margin
                            + objectList.getList().get(j).getView().hight
                            / 2);
                    rootView.addView(arrow);
                    arrowViewsArray.add(arrow);
                }
            }
        }
    }

    private void drawBPCardInfo() {
        // Placed 300 pixels in from the right edge and 30 down; it is added after the other views,
        // so in the FrameLayout it draws above any view it covers.
        BPCardView bpCardView = new BPCardView(activity, page_width - 300, 30,
                "Customer", cardName, cardCode);
        rootView.addView(bpCardView);
    }

    private void drawServiceCallInfo() {
        // Fixed at x 100 and at the centred height page_hight / 2 - 100; kept in the field because
        // drawServiceCallArrows reads its margins.
        serviceCallView = new ServiceCallView(activity, 100, page_hight / 2 - 100, "Service call", cardName, String.valueOf(service_call_id));
        rootView.addView(serviceCallView);
    }

    private void initServiceCallMap() {
        // One column over the right half, so a page_width of 1200 gives start_x 600 and end_x
        // 1200. Its doc type is set to 1 and its item count is the number of service call entries.
        section_width = page_width / 2;
        ScreenSection screenSection = new ScreenSection();
        screenSection.setDocType(1);
        screenSection.setWidth(section_width);
        screenSection.setHight(page_hight);
        screenSection.setStart_x(page_width - section_width);
        screenSection.setEnd_x(page_width);
        screenSection.setNumber_of_items(serviceCallMapObjectList.getServiceCallMapObjects().size());
        screenSections.add(screenSection);
    }

    /**
     * Places every service call entry in the single column without checking its doc type, and
     * stores each view on its entry for drawServiceCallArrows. With no entries the item count is
     * 0, so the j loop never runs and no division takes place.
     */
    private void drawServiceCallDocumentSection() {

        for (int i = 0; i < screenSections.size(); i++) {
            for (int j = 0; j < screenSections.get(i).getNumber_of_items(); j++) {
                int rect_hight = page_hight / screenSections.get(i).getNumber_of_items();
                int rect_margin_top = 30;
                for (int k = 0; k < serviceCallMapObjectList.getServiceCallMapObjects().size(); k++) {

                    // A single entry is centred at page_hight / 2 - 100, while more entries are
                    // stacked from 30, rect_hight apart; the ship date is passed empty because
                    // these entries carry none.
                    if (screenSections.get(i).getNumber_of_items() == 1) {
                        RectangleView view = new RectangleView(activity,
                                screenSections.get(i).getStart_x(), page_hight / 2 - 100,
                                getDocumentTypeName(serviceCallMapObjectList.getServiceCallMapObjects().get(k).getDocType(), activity),
                                String.valueOf(serviceCallMapObjectList.getServiceCallMapObjects().get(k).getDocNumber()), "");
                        serviceCallMapObjectList.getServiceCallMapObjects().get(k).setView(view);
                        rectangleViewsArray.add(view);

                    } else {
                        RectangleView view = new RectangleView(activity, screenSections.get(i).getStart_x(), rect_margin_top, getDocumentTypeName(serviceCallMapObjectList.getServiceCallMapObjects().get(k).getDocType(), activity), String.valueOf(serviceCallMapObjectList.getServiceCallMapObjects().get(k).getDocNumber()), "");
                        serviceCallMapObjectList.getServiceCallMapObjects().get(k).setView(view);
                        rectangleViewsArray.add(view);
                    }
                    rect_margin_top = rect_margin_top + rect_hight;
                    rootView.addView(serviceCallMapObjectList.getServiceCallMapObjects().get(k).getView());

                }

            }
        }
    }

    private void drawServiceCallArrows() {

        // Draws one arrow per entry, from the service call box's right edge at its middle to the
        // entry's left edge at its middle; both serviceCallView and the entry's view must already
        // be set.
        for (int j = 0; j < serviceCallMapObjectList.getServiceCallMapObjects().size(); j++) {
            ServiceCallMapObject obj = serviceCallMapObjectList.getServiceCallMapObjects().get(j);
            ArrowView arrow = new ArrowView(activity, serviceCallView.left_margin + serviceCallView.width, obj.getView().left_margin, serviceCallView.top_margin + serviceCallView.hight / 2, obj.getView().top_margin + obj.getView().hight / 2);
            rootView.addView(arrow);
            arrowViewsArray.add(arrow);
        }


    }

    /**
     * Maps doc types 1 to 6 to localized names from the app's string resources; any other value
     * returns the empty string.
     */
    public static String getDocumentTypeName(int t, Activity context) {
        String doc_type_name = "";
        switch (t) {
            case 1:
                doc_type_name = context.getResources().getString(R.string.document_html_doc_type_name_Quotations);
                break;
            case 2:
                doc_type_name = context.getResources().getString(R.string.document_html_doc_type_name_Orders);
                break;
            case 3:
                doc_type_name = context.getResources().getString(R.string.document_html_doc_type_name_DeliveryNotes);
                break;
            case 4:
                doc_type_name = context.getResources().getString(R.string.document_html_doc_type_name_Invoices);
                break;
            case 5:
                doc_type_name = context.getResources().getString(R.string.document_html_doc_type_name_Returns);
                break;
            case 6:
                doc_type_name = context.getResources().getString(R.string.document_html_doc_type_name_A_R_Credit);
                break;
        }
        return doc_type_name;
    }

    /**
     * Measures arrowView with unspecified specs and reads both views' positions on screen. Returns
     * true when the arrow's right x reaches or passes the rectangle's left x; a zero x for either
     * view gives false.
     */
    private boolean isViewOverlapping(ArrowView arrowView, RectangleView rectangleView) {
        int[] firstPosition = new int[2];
        int[] secondPosition = new int[2];

        arrowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        arrowView.getLocationOnScreen(firstPosition);
        rectangleView.getLocationOnScreen(secondPosition);

        final int r = firstPosition[0] + arrowView.getMeasuredWidth();
        final int l = secondPosition[0];


        if (r >= l && r != 0 && l != 0)
            return true;
        return false;
    }

}
