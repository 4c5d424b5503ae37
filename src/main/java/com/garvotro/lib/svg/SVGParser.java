/*
 * Turns SVG markup into an SVG object in one pass over XmlPullParser events. A stack of Style
 * copies carries fill, stroke, stroke width, the summed translate offset and the Poi type from
 * each element down to its children. readShape and parsePathData flatten each drawing element into
 * arrays of points. A shape with an id also becomes an Area with its own flat colour, and the text
 * of a title inside the shape names it. After the pass, record draws the plan shapes twice into
 * Pictures shifted to the document bounds' corner: once styled, and once as areas only in their
 * flat colours. Icon groups in defs collect into their own shape list and are recorded into the
 * common icon map as soon as each group ends.
 */
package com.garvotro.lib.svg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Xml;

import com.garvotro.lib.bean.Poi;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads plain SVG floor plans: svg (viewBox or width/height), g, rect, polygon, polyline, line,
 * circle, ellipse and path (M/L/H/V/Z; curves and arcs are drawn as lines to their end points), with
 * fill, stroke and stroke-width (attributes or style) and translate() transforms.
 * A shape with an id becomes an Area: its type is the id of the nearest enclosing g that names a
 * Poi.TPoiType (e.g. g id="merchant"), its name the text of a title element inside it.
 * Each g with an id inside defs is a type icon (common.svg: "toilet", focused "toilet_h"): it is not
 * drawn on the plan but recorded on its own into MapView.getCommenIconMap() under that id.
 */
public class SVGParser {

    /**
     * Matches one decimal number with optional sign, fraction and exponent, e.g. "-1.5e3", ".5" or
     * "3."; number and numbers use it to pull values out of attribute text, skipping units and
     * separators.
     */
    private static final Pattern KNumber = Pattern.compile("[-+]?(?:[0-9]*\\.[0-9]+|[0-9]+\\.?)(?:[eE][-+]?[0-9]+)?");
    /**
     * One path token, either a command letter or a number, so "M10-5L20,0" splits into M, 10, -5,
     * L, 20, 0 without needing spaces or commas.
     */
    private static final Pattern KPathToken = Pattern.compile("[MmLlHhVvZzCcSsQqTtAa]|" + KNumber.pattern());
    /**
     * Captures the argument list of the first translate(...) in a transform; other transform
     * functions are not matched.
     */
    private static final Pattern KTranslate = Pattern.compile("translate\\s*\\(([^)]*)\\)");

    /** a drawn shape of the plan */
    private static class Shape {
        /**
         * Each array holds the flat x, y pairs of one subpath, already moved by the inherited
         * translate offset.
         */
        List<float[]> polygons;
        /**
         * Applies to every subpath of the shape; record fills only closed shapes.
         */
        boolean closed;
        int fill;
        int stroke;
        float strokeWidth;
        /**
         * Set only for shapes with a non-empty id outside icon groups; record then reuses the
         * area's path instead of building one.
         */
        Area area;
    }

    /** the style and offset a group hands to its children */
    private static class Style {
        /**
         * Starts from the SVG defaults: black fill, no stroke, width 1, no offset and no Poi type.
         */
        int fill = Color.BLACK;
        int stroke = Color.TRANSPARENT;
        float strokeWidth = 1;
        /**
         * Sum of the translate() offsets of this element and all its ancestors.
         */
        float dx = 0, dy = 0;
        Poi.TPoiType type = Poi.TPoiType.none;

        /**
         * Each element gets its own copy, so values set on one element reach its children but
         * never its siblings or its parent.
         */
        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.dx = dx;
            s.dy = dy;
            s.type = type;
            return s;
        }
    }

    /**
     * Closes the asset stream after parsing, also when parsing throws.
     */
    public static SVG getSVGFromResource(AssetManager assets, String name) throws Exception {
        InputStream in = assets.open(name);
        try {
            return getSVGFromInputStream(in);
        } finally {
            in.close();
        }
    }

    public static SVG getSVGFromString(String svg) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(svg));
        return parse(parser);
    }

    public static SVG getSVGFromInputStream(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration; this method
        // leaves the stream open for the caller to close.
        parser.setInput(in, null);
        return parse(parser);
    }

    /**
     * The centres (cx, cy) of the circles of an adsorb file: the points a located position snaps to.
     */
    public static List<PointF> parseCxyList(String content) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(content));
        List<PointF> points = new ArrayList<PointF>();
        // Circles count at any depth; transforms and groups are ignored, and a missing cx or cy
        // counts as 0.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "circle".equals(parser.getName())) {
                points.add(new PointF(number(parser.getAttributeValue(null, "cx"), 0),
                        number(parser.getAttributeValue(null, "cy"), 0)));
            }
        }
        return points;
    }

    private static SVG parse(XmlPullParser parser) throws Exception {
        // shapes is the list that new shapes go into: the plan list, or a fresh list while an icon
        // group in defs is open.
        List<Shape> shapes = new ArrayList<Shape>();
        List<Area> areas = new ArrayList<Area>();
        // One Style per open element, pushed on every start tag and popped on every end tag, so
        // the top is always the current element's style; the root default keeps get(size - 1)
        // valid before the first element.
        List<Style> stack = new ArrayList<Style>();
        RectF docBounds = null;
        // The shape element whose start tag came last and whose end tag has not come yet; a title
        // inside it names its area.
        Shape openShape = null;
        boolean inTitle = false;
        boolean seenSvg = false;
        // defs counts nested open defs elements; iconDepth is the stack size just after the icon
        // group's style is pushed, and the stack has that same size again at the group's end tag
        // because the pop comes after that check.
        int defs = 0, iconDepth = 0;
        String icon = null;
        // Keeps the plan list so that shapes can point back at it when an icon group ends.
        List<Shape> plan = shapes;
        stack.add(new Style());

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                Style parent = stack.get(stack.size() - 1);
                Style style = readStyle(parser, parent);
                stack.add(style);
                if ("svg".equals(tag)) {
                    // Only the outermost svg sets the document bounds; a nested svg only passes on
                    // its style.
                    if (!seenSvg) {
                        docBounds = readDocBounds(parser);
                        seenSvg = true;
                    }
                } else if ("defs".equals(tag)) {
                    defs++;
                } else if ("g".equals(tag)) {
                    String id = parser.getAttributeValue(null, "id");
                    // Only the first g with an id inside defs opens an icon; g elements nested in
                    // it only add their style and type, and their shapes go into that icon's list.
                    if (defs > 0 && icon == null && id != null && id.length() > 0) {
                        icon = id;
                        iconDepth = stack.size();
                        shapes = new ArrayList<Shape>();
                    }
                    if (id != null) {
                        // Compares the trimmed id with the type names without regard to case, e.g.
                        // id="Merchant " gives TPoiType.merchant; every shape below this group
                        // inherits the type.
                        for (Poi.TPoiType t : Poi.TPoiType.values()) {
                            if (t.name().equalsIgnoreCase(id.trim())) {
                                style.type = t;
                            }
                        }
                    }
                } else if ("title".equals(tag)) {
                    // A title names a shape only when it sits inside an area's element, e.g. <rect
                    // id="a1"><title>Shop</title></rect>.
                    inTitle = openShape != null && openShape.area != null;
                } else {
                    // Shapes in defs but outside an icon group are skipped; readShape returns null
                    // for tags it doesn't draw, such as text, and those tags leave openShape
                    // unchanged.
                    Shape shape = defs > 0 && icon == null ? null : readShape(parser, tag, style);
                    if (shape != null) {
                        String id = parser.getAttributeValue(null, "id");
                        // Shapes inside an icon group never become areas, even when they have an
                        // id.
                        if (icon == null && id != null && id.length() > 0) {
                            Path path = new Path();
                            // The path is built once here and kept by the area; record draws this
                            // same path object.
                            RectF bounds = toPath(shape.polygons, shape.closed, path);
                            // unique opaque colour per area: index + 1 in the RGB bits
                            int color = 0xFF000000 | (areas.size() + 1);
                            // E.g. the first area gets 0xFF000001 and the third 0xFF000003; the
                            // area picture fills each area with this colour.
                            shape.area = new Area(id, style.type, shape.polygons, path, bounds, color);
                            areas.add(shape.area);
                        }
                        // Every shape is drawn, whether or not it has an area.
                        shapes.add(shape);
                        openShape = shape;
                    }
                }
            } else if (event == XmlPullParser.TEXT && inTitle) {
                // Each text event of the title replaces the name with its trimmed text.
                openShape.area.setName(parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                // Runs before the pop below, while the stack still holds the icon group, so the
                // size equals iconDepth only at that group's own end tag.
                if (icon != null && stack.size() == iconDepth) {
                    RectF bounds = new RectF();
                    for (Shape shape : shapes) {
                        // RectF.union ignores an empty rectangle and takes the first non-empty one
                        // whole, so starting from an empty RectF works; a shape with zero width or
                        // height adds nothing.
                        bounds.union(toPath(shape.polygons, shape.closed, new Path()));
                    }
                    // An icon whose shapes cover no area is not put into the map.
                    if (!bounds.isEmpty()) {
                        // The picture is shifted so that the corner of the icon's bounds sits at
                        // (0, 0).
                        com.garvotro.lib.map.MapView.getCommenIconMap().put(icon, record(shapes, bounds, false));
                    }
                    icon = null;
                    // Later shapes go into the plan again.
                    shapes = plan;
                } else if ("defs".equals(parser.getName())) {
                    defs--;
                }
                stack.remove(stack.size() - 1);
                if ("title".equals(parser.getName())) {
                    inTitle = false;
                } else if (openShape != null && !"g".equals(parser.getName()) && !"svg".equals(parser.getName())) {
                    openShape = null;
                }
            }
        }
        // Raised when no svg element was seen, e.g. when the input is some other XML document.
        if (!seenSvg) {
            throw new IllegalArgumentException("no svg element");
        }

        // Without a usable viewBox or width and height, the bounds of all plan shapes are used
        // instead; parsing fails if those are empty too.
        if (docBounds == null || docBounds.isEmpty()) {
            docBounds = new RectF();
            for (Shape shape : shapes) {
                docBounds.union(toPath(shape.polygons, shape.closed, new Path()));
            }
            if (docBounds.isEmpty()) {
                throw new IllegalArgumentException("empty svg");
            }
        }
        // Both pictures use the same bounds, so a point in one maps to the same point in the
        // other.
        return new SVG(record(shapes, docBounds, false), record(shapes, docBounds, true), docBounds, areas);
    }

    /**
     * Records the shapes, moved so that the bounds' corner is at (0, 0). With areaColors, only the
     * areas are drawn, each filled with its own colour and without anti-aliasing.
     */
    private static Picture record(List<Shape> shapes, RectF bounds, boolean areaColors) {
        Picture picture = new Picture();
        // The size is rounded up, e.g. bounds from (10, 20) to (110.5, 70) give a 101 x 50
        // picture, and the translate puts (10, 20) at (0, 0).
        Canvas canvas = picture.beginRecording((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()));
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint();
        for (Shape shape : shapes) {
            if (areaColors) {
                if (shape.area == null) {
                    continue;
                }
                // Without anti-aliasing every pixel gets exactly one area's colour, with no
                // blended colours along the edges between areas.
                paint.setAntiAlias(false);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shape.area.getColor());
                canvas.drawPath(shape.area.getPath(), paint);
                continue;
            }
            // toPath appends to the path it is given, so area paths built once in parse are
            // reused, and every other shape gets a fresh path on each recording.
            Path path = shape.area != null ? shape.area.getPath() : new Path();
            if (shape.area == null) {
                toPath(shape.polygons, shape.closed, path);
            }
            paint.setAntiAlias(true);
            // Open shapes (polylines, lines, paths without z) are never filled; a transparent fill
            // such as "none" draws nothing.
            if (shape.closed && Color.alpha(shape.fill) != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shape.fill);
                canvas.drawPath(path, paint);
            }
            // The stroke is drawn after the fill, on top of it.
            if (Color.alpha(shape.stroke) != 0 && shape.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(shape.strokeWidth);
                paint.setColor(shape.stroke);
                canvas.drawPath(path, paint);
            }
        }
        picture.endRecording();
        return picture;
    }

    /**
     * Builds the path of the polygons and returns their bounds.
     */
    private static RectF toPath(List<float[]> polygons, boolean closed, Path path) {
        RectF bounds = null;
        for (float[] poly : polygons) {
            // Only whole x, y pairs are used; the first pair starts a new subpath.
            for (int i = 0; i + 1 < poly.length; i += 2) {
                if (i == 0) {
                    path.moveTo(poly[0], poly[1]);
                } else {
                    path.lineTo(poly[i], poly[i + 1]);
                }
                if (bounds == null) {
                    bounds = new RectF(poly[i], poly[i + 1], poly[i], poly[i + 1]);
                } else {
                    bounds.union(poly[i], poly[i + 1]);
                }
            }
            // Closing joins the polygon back to its first point.
            if (closed) {
                path.close();
            }
        }
        // Returns an empty RectF when there are no points, so callers can union the result without
        // a null check.
        return bounds == null ? new RectF() : bounds;
    }

    private static RectF readDocBounds(XmlPullParser parser) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            float[] v = numbers(viewBox);
            if (v.length == 4) {
                // A viewBox holds min-x, min-y, width and height, e.g. "0 0 800 600" gives (0, 0)
                // to (800, 600); any other count of numbers falls back to width and height.
                return new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
            }
        }
        // number takes the leading number, so units are dropped: "800px" gives 800.
        float w = number(parser.getAttributeValue(null, "width"), 0);
        float h = number(parser.getAttributeValue(null, "height"), 0);
        // Returns null when either size is missing or not positive; parse then uses the bounds of
        // the shapes.
        return w > 0 && h > 0 ? new RectF(0, 0, w, h) : null;
    }

    private static Style readStyle(XmlPullParser parser, Style parent) {
        Style style = parent.copy();
        String fill = parser.getAttributeValue(null, "fill");
        String stroke = parser.getAttributeValue(null, "stroke");
        String strokeWidth = parser.getAttributeValue(null, "stroke-width");
        String css = parser.getAttributeValue(null, "style");
        // Declarations in style override the plain attributes, e.g. fill="red" style="fill:blue"
        // gives blue; other properties are ignored.
        if (css != null) {
            for (String decl : css.split(";")) {
                int colon = decl.indexOf(':');
                if (colon < 0) continue;
                String key = decl.substring(0, colon).trim();
                String value = decl.substring(colon + 1).trim();
                if ("fill".equals(key)) fill = value;
                else if ("stroke".equals(key)) stroke = value;
                else if ("stroke-width".equals(key)) strokeWidth = value;
            }
        }
        // A value that can't be read keeps the inherited one.
        if (fill != null) style.fill = color(fill, style.fill);
        if (stroke != null) style.stroke = color(stroke, style.stroke);
        if (strokeWidth != null) style.strokeWidth = number(strokeWidth, style.strokeWidth);
        String transform = parser.getAttributeValue(null, "transform");
        if (transform != null) {
            Matcher m = KTranslate.matcher(transform);
            // Only the first translate counts, and it adds to the inherited offset:
            // "translate(10)" gives dx + 10 and dy + 0, "translate(10, 5)" gives dx + 10 and dy +
            // 5.
            if (m.find()) {
                float[] t = numbers(m.group(1));
                style.dx += t.length > 0 ? t[0] : 0;
                style.dy += t.length > 1 ? t[1] : 0;
            }
        }
        return style;
    }

    /**
     * The shape of a drawing element, in map units; null for other elements.
     */
    private static Shape readShape(XmlPullParser parser, String tag, Style style) {
        List<float[]> polygons = new ArrayList<float[]>();
        boolean closed = true;
        if ("rect".equals(tag)) {
            float x = attr(parser, "x"), y = attr(parser, "y");
            float w = attr(parser, "width"), h = attr(parser, "height");
            // The four corners, clockwise from (x, y); a missing attribute counts as 0.
            polygons.add(new float[]{x, y, x + w, y, x + w, y + h, x, y + h});
        } else if ("polygon".equals(tag) || "polyline".equals(tag)) {
            float[] pts = numbers(parser.getAttributeValue(null, "points"));
            // Needs at least two points; an odd count loses its last number, e.g. 5 numbers give
            // two points.
            if (pts.length >= 4) {
                polygons.add(pts.length % 2 == 0 ? pts : java.util.Arrays.copyOf(pts, pts.length - 1));
            }
            closed = "polygon".equals(tag);
        } else if ("line".equals(tag)) {
            polygons.add(new float[]{attr(parser, "x1"), attr(parser, "y1"), attr(parser, "x2"), attr(parser, "y2")});
            closed = false;
        } else if ("circle".equals(tag) || "ellipse".equals(tag)) {
            float cx = attr(parser, "cx"), cy = attr(parser, "cy");
            float rx = "circle".equals(tag) ? attr(parser, "r") : attr(parser, "rx");
            float ry = "circle".equals(tag) ? rx : attr(parser, "ry");
            // Circles and ellipses become a closed 24-sided polygon, with a vertex every 15
            // degrees starting at (cx + rx, cy).
            int n = 24;
            float[] pts = new float[n * 2];
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * i / n;
                pts[2 * i] = cx + (float) (rx * Math.cos(a));
                pts[2 * i + 1] = cy + (float) (ry * Math.sin(a));
            }
            polygons.add(pts);
        } else if ("path".equals(tag)) {
            polygons = parsePathData(parser.getAttributeValue(null, "d"));
            String d = parser.getAttributeValue(null, "d");
            // The whole shape counts as closed when the data has any z or Z, even if only one of
            // its subpaths ends with one.
            closed = d != null && d.toLowerCase(Locale.US).indexOf('z') >= 0;
        } else {
            return null;
        }
        // Elements without usable points, e.g. a one-point polygon or empty path data, give no
        // shape.
        if (polygons.isEmpty()) {
            return null;
        }
        // The offset is added in place; the arrays were made new above, so no other shape shares
        // them.
        for (float[] poly : polygons) {
            for (int i = 0; i + 1 < poly.length; i += 2) {
                poly[i] += style.dx;
                poly[i + 1] += style.dy;
            }
        }
        Shape shape = new Shape();
        shape.polygons = polygons;
        shape.closed = closed;
        shape.fill = style.fill;
        shape.stroke = style.stroke;
        shape.strokeWidth = style.strokeWidth;
        return shape;
    }

    /**
     * The subpaths of path data as polygons. Curves and arcs go straight to their end points.
     */
    private static List<float[]> parsePathData(String d) {
        List<float[]> polygons = new ArrayList<float[]>();
        if (d == null) {
            return polygons;
        }
        List<String> tokens = new ArrayList<String>();
        Matcher m = KPathToken.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        List<Float> current = new ArrayList<Float>();
        float x = 0, y = 0, startX = 0, startY = 0;
        char cmd = 0;
        int i = 0;
        // The command letter stays in cmd, so numbers after a command repeat it: "L 1 1 2 2" is
        // two linetos.
        while (i < tokens.size()) {
            String t = tokens.get(i);
            if (Character.isLetter(t.charAt(0))) {
                cmd = t.charAt(0);
                i++;
                // z returns to the subpath's start and ends the subpath; the points that follow
                // start a new polygon.
                if (cmd == 'Z' || cmd == 'z') {
                    x = startX;
                    y = startY;
                    addPolygon(polygons, current);
                    current = new ArrayList<Float>();
                    continue;
                }
            } else if (cmd == 0) {
                // Numbers before any command letter are an error.
                throw new IllegalArgumentException("path data without command: " + d);
            }
            boolean rel = Character.isLowerCase(cmd);
            char c = Character.toUpperCase(cmd);
            // The count of numbers each command takes: one for H and V, six for C, four for S and
            // Q, seven for A, and two for the rest (M, L, T).
            int count = c == 'H' || c == 'V' ? 1 : c == 'C' ? 6 : c == 'S' || c == 'Q' ? 4 : c == 'A' ? 7 : 2;
            // Incomplete numbers at the end stop the parse; the points read so far are kept.
            if (c == 'Z' || i + count > tokens.size()) {
                break;
            }
            float[] v = new float[count];
            for (int k = 0; k < count; k++) {
                v[k] = Float.parseFloat(tokens.get(i + k));
            }
            i += count;
            if (c == 'H') {
                x = rel ? x + v[0] : v[0];
            } else if (c == 'V') {
                y = rel ? y + v[0] : v[0];
            } else {
                // For the other commands the last two numbers are the end point, so e.g. the
                // control points of C are dropped.
                x = rel ? x + v[count - 2] : v[count - 2];
                y = rel ? y + v[count - 1] : v[count - 1];
            }
            // M ends the open subpath and starts a new one at its point.
            if (c == 'M') {
                addPolygon(polygons, current);
                current = new ArrayList<Float>();
                startX = x;
                startY = y;
                // further pairs after a moveto are linetos
                cmd = rel ? 'l' : 'L';
            }
            // Example: "M10 10 h5 v5 z" gives one polygon with points (10, 10), (15, 10) and (15,
            // 15).
            current.add(x);
            current.add(y);
        }
        // Adds the last subpath when the data has no final z.
        addPolygon(polygons, current);
        return polygons;
    }

    private static void addPolygon(List<float[]> polygons, List<Float> points) {
        // Subpaths with fewer than two points are dropped, e.g. a lone moveto.
        if (points.size() >= 4) {
            float[] poly = new float[points.size()];
            for (int k = 0; k < poly.length; k++) {
                poly[k] = points.get(k);
            }
            polygons.add(poly);
        }
    }

    private static float attr(XmlPullParser parser, String name) {
        return number(parser.getAttributeValue(null, name), 0);
    }

    private static float number(String s, float def) {
        if (s == null) {
            return def;
        }
        Matcher m = KNumber.matcher(s);
        // Takes the first number in the text: "12.5px" gives 12.5, and text without a number gives
        // def.
        return m.find() ? Float.parseFloat(m.group()) : def;
    }

    private static float[] numbers(String s) {
        List<Float> list = new ArrayList<Float>();
        if (s != null) {
            Matcher m = KNumber.matcher(s);
            // Collects all numbers in order, whatever separates them: "1,2 3" gives [1, 2, 3], and
            // null gives an empty array.
            while (m.find()) {
                list.add(Float.parseFloat(m.group()));
            }
        }
        float[] out = new float[list.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = list.get(k);
        }
        return out;
    }

    /**
     * "none", #rgb, #rrggbb, rgb(r,g,b) or a colour name; anything else keeps the inherited colour.
     */
    private static int color(String value, int inherited) {
        String v = value.trim().toLowerCase(Locale.US);
        if (v.equals("none") || v.equals("transparent")) {
            return Color.TRANSPARENT;
        }
        try {
            // #rgb is widened by doubling each digit, e.g. "#f0a" becomes "#ff00aa", because
            // Color.parseColor accepts only the long forms.
            if (v.startsWith("#") && v.length() == 4) {
                return Color.parseColor("#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3));
            }
            if (v.startsWith("rgb(")) {
                // rgb(255, 0, 0) gives the numbers 255, 0, 0; with fewer than three numbers the
                // lookup throws and the catch returns the inherited colour.
                float[] c = numbers(v);
                return Color.rgb((int) c[0], (int) c[1], (int) c[2]);
            }
            // Color.parseColor reads #rrggbb, #aarrggbb and its known colour names, and throws on
            // anything else.
            return Color.parseColor(v);
        } catch (Exception e) {
            return inherited;
        }
    }
}
