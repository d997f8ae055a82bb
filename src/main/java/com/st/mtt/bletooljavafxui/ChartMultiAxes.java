package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A chart whose series share the x categories but each have their own y axis: the base chart
 * keeps its axis on the left, each added series is drawn by a chart laid over it, with its axis on
 * the right. The title is shown above the charts and one legend lists every series.
 */
public class ChartMultiAxes extends BorderPane {

    private static final Logger LOGGER = LogManager.getLogger(ChartMultiAxes.class.getName());

    /** Width of each y axis, so that the plot areas of the charts match. */
    private static final double AXIS_WIDTH = 70;

    private final XYChart baseChart;
    private final StackPane charts = new StackPane();
    private final HBox legend = new HBox(20);
    private final double strokeWidth;
    /** Added charts, with whether their y axis is shown. */
    private final List<XYChart> overlays = new ArrayList<>();
    private final List<Boolean> axisShown = new ArrayList<>();

    public ChartMultiAxes(LineChart baseChart, String colour, double strokeWidth) {
        this.baseChart = baseChart;
        this.strokeWidth = strokeWidth;
        // The x categories come from the data.
        baseChart.getXAxis().setAutoRanging(true);
        baseChart.getYAxis().setPrefWidth(AXIS_WIDTH);
        baseChart.setLegendVisible(false);
        Label title = new Label(baseChart.getTitle());
        baseChart.setTitle(null);
        styleSeries(baseChart, colour);
        for (Object series : baseChart.getData()) {
            addLegend(((XYChart.Series) series).getName(), colour);
        }
        charts.getChildren().add(baseChart);
        legend.setAlignment(Pos.CENTER);
        setAlignment(title, Pos.CENTER);
        setTop(title);
        setCenter(charts);
    }

    /**
     * Draws the series over the base chart, as a line or scatter chart.
     *
     * @param series the series
     * @param colour its colour
     * @param chartTypeSimpleName "LineChart" or "ScatterChart"
     * @param showAxis whether its y axis is shown on the right
     */
    public void addSeries(XYChart.Series series, String colour, String chartTypeSimpleName, boolean showAxis) {
        CategoryAxis xAxis = new CategoryAxis();
        xAxis.setOpacity(0);
        NumberAxis yAxis = new NumberAxis();
        yAxis.setSide(Side.RIGHT);
        yAxis.setLabel(series.getName());
        yAxis.setForceZeroInRange(false);
        yAxis.setPrefWidth(showAxis ? AXIS_WIDTH : 0);
        yAxis.setOpacity(showAxis ? 1 : 0);

        XYChart chart;
        if (ScatterChart.class.getSimpleName().equals(chartTypeSimpleName)) {
            chart = new ScatterChart<>(xAxis, yAxis);
        } else {
            chart = new LineChart<>(xAxis, yAxis);
        }
        chart.setAnimated(false);
        chart.setLegendVisible(false);
        chart.setHorizontalGridLinesVisible(false);
        chart.setVerticalGridLinesVisible(false);
        chart.setAlternativeRowFillVisible(false);
        chart.setAlternativeColumnFillVisible(false);
        chart.setStyle("-fx-background-color: transparent;");
        chart.lookup(".chart-content").lookup(".chart-plot-background").setStyle("-fx-background-color: transparent;");
        chart.setMouseTransparent(true);
        chart.getData().add(series);
        styleSeries(chart, colour);

        overlays.add(chart);
        axisShown.add(showAxis);
        charts.getChildren().add(chart);
        addLegend(series.getName(), colour);
        alignPlots();
    }

    public Node getLegend() {
        return legend;
    }

    /**
     * The base chart leaves room on its right for the shown axes. Each added chart starts its plot
     * where the base plot starts and puts its axis at its place in the row of shown axes.
     */
    private void alignPlots() {
        int shown = (int) axisShown.stream().filter(b -> b).count();
        baseChart.setPadding(new Insets(5, 5 + AXIS_WIDTH * shown, 5, 5));
        int rank = 0;
        for (int i = 0; i < overlays.size(); i++) {
            double right = 5 + AXIS_WIDTH * shown;
            if (axisShown.get(i)) {
                right = 5 + AXIS_WIDTH * (shown - 1 - rank);
                rank++;
            }
            overlays.get(i).setPadding(new Insets(5, right, 5, 5 + AXIS_WIDTH));
        }
    }

    /**
     * The chart's first series colour (looked up by its default style), and the line width.
     */
    private void styleSeries(XYChart chart, String colour) {
        chart.setStyle(chart.getStyle() + "CHART_COLOR_1: " + colour + ";");
        for (Object series : chart.getData()) {
            Node line = ((XYChart.Series) series).getNode();
            if (line != null) {
                line.setStyle("-fx-stroke-width: " + strokeWidth + "px;");
            }
        }
        LOGGER.debug("Series of " + colour + " added");
    }

    private void addLegend(String name, String colour) {
        Rectangle symbol = new Rectangle(10, 10);
        symbol.setStyle("-fx-fill: " + colour + ";");
        Label label = new Label(name, symbol);
        legend.getChildren().add(label);
    }
}
