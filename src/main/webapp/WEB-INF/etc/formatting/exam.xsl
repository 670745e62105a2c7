<?xml version="1.0" encoding="UTF-8"?>
<!-- The student's exam: turns TheThing's intermediate markup (TTIML) into an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/quiz">
		<html>
			<head><title>Exam <xsl:value-of select="@seed"/></title></head>
			<body>
				<h1>Exam number <xsl:value-of select="@seed"/></h1>
				<xsl:apply-templates/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="question">
		<div class="question">
			<h2>Question <xsl:number level="any"/></h2>
			<xsl:apply-templates/>
		</div>
	</xsl:template>

	<xsl:template match="text">
		<div class="text"><xsl:apply-templates/></div>
	</xsl:template>

	<xsl:template match="p">
		<p><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="strong">
		<strong><xsl:apply-templates/></strong>
	</xsl:template>

	<xsl:template match="codeSample">
		<pre><xsl:apply-templates select="codeLine"/></pre>
	</xsl:template>

	<xsl:template match="codeLine">
		<xsl:value-of select="."/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>

	<xsl:template match="codeLine[@class='questionCode']">
		<xsl:text>______________________________&#10;</xsl:text>
	</xsl:template>

	<xsl:template match="codeLine[@class='hiddenCode']"/>

	<xsl:template match="choices">
		<div class="choices"><xsl:apply-templates select="choice"/></div>
	</xsl:template>

	<xsl:template match="choice">
		<p><xsl:number format="A"/>. <xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="mckey"/>
</xsl:stylesheet>
