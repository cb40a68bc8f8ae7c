(: The edition document for the online app: its name, publisher, language and the works it holds. :)
declare namespace mei="http://www.dordavan.de/ns/mei";
declare namespace ed="http://www.dordavan.de/ns/edition";

let $lang := request:get-parameter("lang", "")
return
<ed:edition xml:id="{request:get-parameter('editionId', '')}">
	<ed:name>{request:get-parameter("editionName", "")}</ed:name>
	<ed:publisher>{request:get-parameter("publisherName", "")}</ed:publisher>
	{if ($lang != "") then <ed:language>{$lang}</ed:language> else ()}
	{
		for $work in tokenize(request:get-parameter("works", ""), "__xx__")[. != ""]
		return <ed:work ref="{$work}">{data(doc(concat("/db/contents/works/", $work, ".xml"))//mei:title[1])}</ed:work>
	}
</ed:edition>
